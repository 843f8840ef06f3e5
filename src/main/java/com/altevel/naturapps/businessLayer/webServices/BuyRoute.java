/*
 * Sends a signed buyRoute POST and, from the JSON reply, rebuilds the bought route and registers
 * it locally. request builds the parameter map and security code, then initPOSTRequest sends them
 * with the listener. processRespondData receives the reply's JSON object and fills one Route with
 * its per-language texts, coordinates, figures, images and POIs. Only a fully parsed Route reaches
 * RouteFunctions.buyRoute.
 */
package com.altevel.naturapps.businessLayer.webServices;

import android.annotation.SuppressLint;

import com.altevel.naturapps.businessLayer.WebServiceJsonAPI;
import com.altevel.naturapps.businessLayer.interfaces.IWebServiceAPIListener;
import com.altevel.naturapps.dataLayer.Image;
import com.altevel.naturapps.dataLayer.Poi;
import com.altevel.naturapps.dataLayer.PoiInformation;
import com.altevel.naturapps.dataLayer.Route;
import com.altevel.naturapps.dataLayer.RouteInformation;
import com.altevel.naturapps.dataLayer.WorldPoint;
import com.altevel.naturapps.error.NaturappsException;
import com.altevel.naturapps.utils.RouteFunctions;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class BuyRoute extends WebServiceJsonAPI {

	public BuyRoute() {
		super("buyRoute");
	}

	@Override
	protected void processRespondData(JSONObject jsonRespond) throws NaturappsException {

		// The Route is built locally and leaves this method only through RouteFunctions.buyRoute,
		// so a route that fails partway through parsing is never registered.
		Route route = new Route();
		
		try {
			// Each getX call below throws if its key is missing or has the wrong type, and the
			// catch turns that into a single incompatibility error; only likes is optional.
			JSONObject jsonRoute = jsonRespond.getJSONObject("route");
			route.setID(jsonRoute.getLong("id"));
			route.setTimestamp(jsonRoute.getLong("timestamp"));
			JSONArray jsonLangArray = jsonRoute.getJSONArray("lang");
			// Add each language to the route
			for(int i = 0 ; i < jsonLangArray.length(); i++) {
				JSONObject jsonLang = jsonLangArray.getJSONObject(i);
				JSONObject jsonInformation = jsonLang.getJSONObject("information");
				RouteInformation information = new RouteInformation();
				information.setLanguage(jsonLang.getString("id"));
				information.setName(jsonInformation.getString("name"));
				information.setDescription(jsonInformation.getString("description"));
				information.setProvince(jsonInformation.getString("province"));
				information.setMunicipality(jsonInformation.getString("municipality"));
				route.addRouteInformation(information);
			}
			
			JSONObject jsonGeoposition = jsonRoute.getJSONObject("geoposition");
			WorldPoint geoposition = new WorldPoint();
			geoposition.setLatitude(jsonGeoposition.getDouble("lat"));
			geoposition.setLongitude(jsonGeoposition.getDouble("long"));
			route.setGeopositon(geoposition);
			// distance is read as a string and then parsed, so "12.5" becomes 12.5f; a non-numeric
			// string throws NumberFormatException.
			route.setDistance(Float.parseFloat(jsonRoute.getString("distance")));
			route.setDuration(jsonRoute.getInt("duration"));
			route.setType(jsonRoute.getInt("type"));
			JSONObject jsonAffinity = jsonRoute.getJSONObject("affinity");
			// 1 = true; 0 or other value = false
			route.setAffinityFamily(jsonAffinity.getInt("affinityFamily") == 1 ? true : false);
			route.setAffinityCycletourist(jsonAffinity.getInt("affinityCycletourist") == 1 ? true : false);
			route.setDifficulty(jsonRoute.getInt("difficulty"));
			route.setRiseRate(jsonRoute.getInt("rise_rate"));
			route.setDropRate(jsonRoute.getInt("drop_rate"));
			route.setProfileUrl(jsonRoute.getString("profile"));
			// A route without likes gets 0 instead of failing the whole parse.
			if(jsonRoute.has("likes")) {
				route.setLikes(jsonRoute.getInt("likes"));
			} else {
				route.setLikes(0);
			}
			JSONObject jsonStartPoint = jsonRoute.getJSONObject("start_point");
			WorldPoint startPoint = new WorldPoint();
			startPoint.setLatitude(jsonStartPoint.getDouble("lat"));
			startPoint.setLongitude(jsonStartPoint.getDouble("long"));
			route.setStartPoint(startPoint);
			JSONObject jsonEndPoint = jsonRoute.getJSONObject("end_point");
			WorldPoint endPoint = new WorldPoint();
			endPoint.setLatitude(jsonEndPoint.getDouble("lat"));
			endPoint.setLongitude(jsonEndPoint.getDouble("long"));
			route.setEndPoint(endPoint);
			// A route may carry any number of images, including none, but each image needs both
			// url and author.
			JSONArray jsonImages = jsonRoute.getJSONArray("images");
			for(int i = 0; i < jsonImages.length(); i++) {
				JSONObject jsonImage = jsonImages.getJSONObject(i);
				Image image = new Image();
				image.setUrl(jsonImage.getString("url"));
				image.setAuthor(jsonImage.getString("author"));
				route.addImage(image);
			}
			JSONArray jsonPois = jsonRoute.getJSONArray("pois");
			// Add all the pois to the route
			for(int i = 0 ; i < jsonPois.length(); i++) {
				JSONObject jsonPoi = jsonPois.getJSONObject(i);
				Poi poi = new Poi();

				poi.setID(jsonPoi.getLong("id"));
				// Each POI has its own language list, parsed like the route's but with audio and
				// video URLs in place of province and municipality; a POI holds exactly one image
				// object, not an array.
				JSONArray jsonPoiLangArray = jsonPoi.getJSONArray("lang");
				for(int j = 0; j < jsonPoiLangArray.length(); j++) {
					JSONObject jsonPoiLang = jsonPoiLangArray.getJSONObject(j);
					PoiInformation poiInformation = new PoiInformation();
					poiInformation.setLanguage(jsonPoiLang.getString("id"));
					poiInformation.setName(jsonPoiLang.getString("name"));
					poiInformation.setDescription(jsonPoiLang.getString("description"));
					poiInformation.setAudioURL(jsonPoiLang.getString("audio"));
					poiInformation.setVideoURL(jsonPoiLang.getString("video"));
					poi.addPoiInformation(poiInformation);
				}
				JSONObject jsonPoiGeoposition = jsonPoi.getJSONObject("geoposition");
				WorldPoint poiGeoposition = new WorldPoint();
				poiGeoposition.setLatitude(jsonPoiGeoposition.getDouble("lat"));
				poiGeoposition.setLongitude(jsonPoiGeoposition.getDouble("long"));
				poi.setGeopositon(poiGeoposition);
				JSONObject jsonPoiImage = jsonPoi.getJSONObject("image");
				Image poiImage = new Image();
				poiImage.setUrl(jsonPoiImage.getString("url"));
				poiImage.setAuthor(jsonPoiImage.getString("author"));
				poi.setImage(poiImage);
				route.addPoi(poi);
			}
			route.setMapUrl(jsonRoute.getString("map"));
		} catch (Exception e) {
			// Any parse failure, including the NumberFormatException from distance, becomes
			// RESPONSE_JSON_IS_NOT_COMPATIBLE carrying the original exception's text, so callers
			// see one error type.
			throw new NaturappsException(NaturappsException.RESPONSE_JSON_IS_NOT_COMPATIBLE, e + ": " + e.getMessage());
		}
	
		boolean buySuccess = true;
		
		// If the buy was successful the route is registered as bought
		if(buySuccess) {
			RouteFunctions.buyRoute(route);
		}
	}

	public void request(String openUDID, String masterID, long routeID, int tapjoyPoints, String lang, IWebServiceAPIListener webServerListener) {
		// Long.MIN_VALUE marks the absence of a user and selects the no-user branches in the full
		// request.
		request(openUDID, masterID, Long.MIN_VALUE, routeID, tapjoyPoints, lang, webServerListener);
	}
	
	@SuppressLint("SimpleDateFormat")
	public void request(String openUDID, String masterID, long userID, long routeID, int tapjoyPoints, String lang, IWebServiceAPIListener webServerListener) {

		String data;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		String date = sdf.format(new Date());
		// The signed string leaves out masterID and, when there is no user, the user ID too:
		// openUDID "abc", route 7, 3 tapjoy points and "en" give "abc73en" plus the date, while
		// user 42 gives "abc4273en" plus the date.
		if(userID == Long.MIN_VALUE) {
			data = openUDID + String.valueOf(routeID) + String.valueOf(tapjoyPoints) + lang + date;
		} else {
			data = openUDID + String.valueOf(userID) + String.valueOf(routeID) + String.valueOf(tapjoyPoints) + lang + date;
		}
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("openUDID", openUDID);
		params.put("master_id", masterID);
		// With no user, user_id is still sent as an empty string, so the request always carries
		// the same set of keys.
		if(userID == Long.MIN_VALUE) {
			params.put("user_id", "");
		} else {
			params.put("user_id", userID);
		}
		params.put("route_id", routeID);
		params.put("tapjoy_points", tapjoyPoints);		
		params.put("lang", lang);
		params.put("date", date);
		params.put("security_code", generateSecurityCode(data));
		initPOSTRequest(params, webServerListener);
	}
}
