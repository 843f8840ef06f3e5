/*
 * Turns the server's "downloadRoute" JSON reply into a Route object, then hands it to
 * RouteFunctions.dowloadRoute. It also builds the signed POST request that asks for that route.
 * Both request overloads share one path: the shorter one passes Long.MIN_VALUE as the user id,
 * which the longer one reads as "no user", so user_id is sent empty and left out of the signed
 * string. processRespondData turns any JSON failure while building the Route into a
 * NaturappsException with code RESPONSE_JSON_IS_NOT_COMPATIBLE, so a partly built route is never
 * passed on.
 */
package com.altevel.naturapps.businessLayer.webServices;

import android.annotation.SuppressLint;
import android.util.Log;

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

public class DownloadRoute extends WebServiceJsonAPI {

	public DownloadRoute() {
		super("downloadRoute");
	}

	@Override
	protected void processRespondData(JSONObject respondData) throws NaturappsException {
		// Route is created outside the try so it is still in scope for the download step after the
		// catch.
		Route route = new Route();
		
		try {
			JSONObject routeData = respondData.getJSONObject("route");

			route.setID(routeData.getLong("id"));
			route.setTimestamp(routeData.getLong("timestamp"));

			// Each entry of "lang" is one language version: its language code is the entry's "id"
			// and its texts are in the nested "information" object. An empty array adds no
			// RouteInformation.
			JSONArray routesInformation = routeData.getJSONArray("lang");
			for(int i=0; i<routesInformation.length(); i++) {
				JSONObject routeInformationData = routesInformation.getJSONObject(i);

				JSONObject innerRouteInformation = routeInformationData.getJSONObject("information");

				RouteInformation rInformation = new RouteInformation();

				rInformation.setLanguage(routeInformationData.getString("id"));
				rInformation.setName(innerRouteInformation.getString("name"));
				rInformation.setDescription(innerRouteInformation.getString("description"));
				rInformation.setProvince(innerRouteInformation.getString("province"));
				rInformation.setMunicipality(innerRouteInformation.getString("municipality"));

				route.addRouteInformation(rInformation);
			}

			JSONObject geoposition = routeData.getJSONObject("geoposition");

			WorldPoint routeGeoposition = new WorldPoint();

			routeGeoposition.setLatitude(geoposition.getDouble("lat"));
			routeGeoposition.setLongitude(geoposition.getDouble("long"));

			route.setGeopositon(routeGeoposition);

			// distance arrives as a JSON string and goes through Float.parseFloat, so "12.5" gives
			// 12.5f. A non-numeric string throws NumberFormatException, which the catch below
			// wraps.
			route.setDistance(Float.parseFloat(routeData.getString("distance")));
			route.setDuration(routeData.getInt("duration"));

			route.setType(routeData.getInt("type"));

			JSONObject affinityData = routeData.getJSONObject("affinity");
			// Affinity flags arrive as integers and only exactly 1 counts as true, so 0, 2 or -1
			// all give false.
			route.setAffinityFamily(affinityData.getInt("affinityFamily")==1);
			route.setAffinityCycletourist(affinityData.getInt("affinityCycletourist")==1);

			route.setDifficulty(routeData.getInt("difficulty"));

			route.setRiseRate(routeData.getInt("rise_rate"));
			route.setDropRate(routeData.getInt("drop_rate"));

			route.setProfileUrl(routeData.getString("profile"));
			
			// likes is the only optional key in the route; when it is absent the count is set to 0
			// instead of failing the whole parse.
			if(routeData.has("likes")) {
				route.setLikes(routeData.getInt("likes"));
			} else {
				route.setLikes(0);
			}

			// Start and end points use the same "lat"/"long" layout as the route's geoposition.
			JSONObject startPoint = routeData.getJSONObject("start_point");
			WorldPoint sPoint = new WorldPoint();
			sPoint.setLatitude(startPoint.getDouble("lat"));
			sPoint.setLongitude(startPoint.getDouble("long"));
			route.setStartPoint(sPoint);

			JSONObject endPoint = routeData.getJSONObject("end_point");
			WorldPoint ePoint = new WorldPoint();
			ePoint.setLatitude(endPoint.getDouble("lat"));
			ePoint.setLongitude(endPoint.getDouble("long"));
			route.setEndPoint(ePoint);

			JSONArray images = routeData.getJSONArray("images");
			for(int i=0; i<images.length(); i++) {
				JSONObject imageData = images.getJSONObject(i);

				Image image = new Image();
				image.setUrl(imageData.getString("url"));
				image.setAuthor(imageData.getString("author"));

				route.addImage(image);
			}

			JSONArray pois = routeData.getJSONArray("pois");
			// Each POI carries its own per-language texts with audio and video URLs, its own
			// geoposition, and a single "image" object rather than an array.
			for(int i=0; i<pois.length(); i++) {
				JSONObject poiData = pois.getJSONObject(i);

				Poi poi = new Poi();

				poi.setID(poiData.getLong("id"));

				JSONArray languagesOfPoi = poiData.getJSONArray("lang");
				for(int j=0; j<languagesOfPoi.length(); j++) {
					JSONObject poiInformationData = languagesOfPoi.getJSONObject(j);
					PoiInformation pInformation = new PoiInformation();
					pInformation.setLanguage(poiInformationData.getString("id"));
					pInformation.setName(poiInformationData.getString("name"));
					pInformation.setDescription(poiInformationData.getString("description"));
					pInformation.setAudioURL(poiInformationData.getString("audio"));
					pInformation.setVideoURL(poiInformationData.getString("video"));
					poi.addPoiInformation(pInformation);
				}

				JSONObject poiGeoposition = poiData.getJSONObject("geoposition");

				WorldPoint pGeoposition = new WorldPoint();

				pGeoposition.setLatitude(poiGeoposition.getDouble("lat"));
				pGeoposition.setLongitude(poiGeoposition.getDouble("long"));

				poi.setGeopositon(pGeoposition);

				JSONObject imagesData = poiData.getJSONObject("image");
				Image pImage = new Image();
				pImage.setUrl(imagesData.getString("url"));
				pImage.setAuthor(imagesData.getString("author"));
				poi.setImage(pImage);
				
				route.addPoi(poi);
			}
			
			// map is read after all POIs, so a missing "map" key still rejects the whole reply
			// even though everything before it parsed.
			route.setMapUrl(routeData.getString("map"));
			
			Log.d("DOWNLOAD ROUTE",route.getMapUrl());
		} catch (Exception e) {
			// Any exception is wrapped with its text, whether from a missing key, a wrong type or
			// a failed parse. The throw also stops the download step below from running.
			throw new NaturappsException(NaturappsException.RESPONSE_JSON_IS_NOT_COMPATIBLE, e+": "+e.getMessage());
		}


		// As written, the download step runs after every successful parse.
		boolean dowload = true;

		if(dowload) {
			//descargamos el recurso de la ruta.
			RouteFunctions.dowloadRoute(route);
		}
	}

	public void request(String openUDID, String masterID, long routeID, String currentLanguage, IWebServiceAPIListener webServerListener) {
		// Long.MIN_VALUE marks the anonymous case that the full overload handles.
		request(openUDID, masterID, Long.MIN_VALUE, routeID, currentLanguage, webServerListener);
	}

	@SuppressLint("SimpleDateFormat")
	public void request(String openUDID, String masterID, long userID, long routeID, String currentLanguage, IWebServiceAPIListener webServerListener) {
		// The date is the device's current local date as eight digits: year, month, day.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		String dateStr = sdf.format(new Date());
		String userIDStr = "";
		String data;
		// With no user the signed string is openUDID+routeID+lang+date. With a user, the user id
		// goes right after openUDID, so user 42 and route 7 give openUDID+"42"+"7"+lang+date.
		// Changing this order changes the security code.
		if(userID==Long.MIN_VALUE) {
			data = openUDID+String.valueOf(routeID)+currentLanguage+dateStr;
		} else {
			userIDStr = String.valueOf(userID);
			data = openUDID+userIDStr+String.valueOf(routeID)+currentLanguage+dateStr;
		}
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("openUDID", openUDID);
		params.put("master_id", masterID);
		if(userID==Long.MIN_VALUE) {
			// user_id is an empty string for anonymous callers and a Long otherwise.
			params.put("user_id", "");
		} else {
			params.put("user_id", userID);
		}
		params.put("route_id", routeID);
		params.put("lang", currentLanguage);
		params.put("date", dateStr);
		// The code is computed from the concatenated string, not from the map, so adding a
		// parameter here does not change it.
		params.put("security_code", generateSecurityCode(data));
		// initPOSTRequest in the superclass sends params and reports the outcome to
		// webServerListener.
		initPOSTRequest(params, webServerListener);
	}
}
