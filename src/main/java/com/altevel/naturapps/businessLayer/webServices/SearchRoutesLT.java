/*
 * Runs the same three search modes but parses a lighter route list. The request methods build the
 * same parameter maps and security-code inputs as SearchRoutes, while the reply parser keeps fewer
 * fields per route. Each entry of "routes" becomes a Route with name, municipality, distance,
 * duration, difficulty, promotion, price, likes, optional start and end points and at most one
 * image. It then gets bought and downloaded flags from DataManager's bought-route map, and the
 * complete list goes to setLastSearchRouteList.
 */
package com.altevel.naturapps.businessLayer.webServices;

import android.annotation.SuppressLint;

import com.altevel.naturapps.businessLayer.WebServiceJsonAPI;
import com.altevel.naturapps.businessLayer.interfaces.IWebServiceAPIListener;
import com.altevel.naturapps.dataLayer.DataManager;
import com.altevel.naturapps.dataLayer.Image;
import com.altevel.naturapps.dataLayer.Route;
import com.altevel.naturapps.dataLayer.RouteInformation;
import com.altevel.naturapps.dataLayer.RoutePromoted;
import com.altevel.naturapps.dataLayer.WorldPoint;
import com.altevel.naturapps.error.NaturappsException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchRoutesLT extends WebServiceJsonAPI
{
	/** Flag representing a route search by key.*/
	private static final int SEARCH_BY_KEY= 1;
	/** Flag representing a route search by proximity.*/
	private static final int SEARCH_BY_PROXIMITY= 2;
	/** Flag representing an advanced route search.*/
	private static final int ADVANCED_SEARCH= 3;
	/**
	 * requestAdvancedSearch sends its proximity argument as the given string, without checking it
	 * against these values.
	 */
	@SuppressWarnings("javadoc")
	public static final int ROUTE_PROXIMITY_LESS_THAN_5_KM= 1;
	@SuppressWarnings("javadoc")
	public static final int ROUTE_PROXIMITY_BETWEEN_5_AND_15_KM= 2;
	@SuppressWarnings("javadoc")
	public static final int ROUTE_PROXIMITY_MORE_THAN_15_KM= 3;
	
	public SearchRoutesLT()
	{
		super("searchRoutesLT");
	}
	
	/**
	 * Only routes, id, lang, lang.information and images are required; other fields come from optX
	 * and default to an empty string, 0 or NaN. Description, province, type, affinity, rise and
	 * drop rates and profile are not read, so those Route fields stay as constructed.
	 */
	@Override
	protected void processRespondData(JSONObject jsonObject) throws NaturappsException
	{
		try
		{
			JSONArray routesJsonArray= jsonObject.getJSONArray("routes");
			ArrayList<Route> routeList= new ArrayList<Route>(routesJsonArray.length());
			for(int i= 0; i < routesJsonArray.length(); i++)
			{
				JSONObject routeJson= routesJsonArray.getJSONObject(i);
				Route routeTMP= new Route();
				routeTMP.setID(routeJson.getLong("id"));
				JSONObject langJson= routeJson.getJSONObject("lang");
				JSONObject infoJson= langJson.getJSONObject("information");
				RouteInformation routeInformation= new RouteInformation();
				routeInformation.setLanguage(langJson.optString("id"));
				routeInformation.setName(infoJson.optString("name"));
				routeInformation.setMunicipality(infoJson.optString("municipality"));
				routeTMP.addRouteInformation(routeInformation);
				// A missing distance becomes an empty string, and Float.parseFloat("") throws, so
				// the whole reply is rejected through the catch.
				routeTMP.setDistance(Float.parseFloat(routeJson.optString("distance")));
				routeTMP.setDuration(routeJson.optInt("duration"));
				routeTMP.setDifficulty(routeJson.optInt("difficulty"));
				if(routeJson.has("promoted"))
				{
					JSONObject promotedJson= routeJson.getJSONObject("promoted");
					RoutePromoted routePromoted= new RoutePromoted();
					if(promotedJson.has("image"))
						routePromoted.setImageUrl(promotedJson.optString("image"));
					if(promotedJson.has("link"))
						routePromoted.setLinkUrl(promotedJson.optString("link"));
					routeTMP.setRoutePromoted(routePromoted);
				}
				// An absent price or likes key is set to an explicit 0.
				if(routeJson.has("price"))
					routeTMP.setPrice(routeJson.optInt("price"));
				else
					routeTMP.setPrice(0);
				if(routeJson.has("likes"))
					routeTMP.setLikes(routeJson.optInt("likes"));
				else
					routeTMP.setLikes(0);
				// When present, the start point also serves as the geoposition, and both setters
				// receive the same WorldPoint instance; without start_point neither is set.
				if(routeJson.has("start_point"))
				{
					JSONObject startPointJson= routeJson.getJSONObject("start_point");
					WorldPoint startPoint= new WorldPoint();
					startPoint.setLatitude(startPointJson.optDouble("lat"));
					startPoint.setLongitude(startPointJson.optDouble("long"));
					routeTMP.setGeopositon(startPoint);
					routeTMP.setStartPoint(startPoint);
				}
				if(routeJson.has("end_point"))
				{
					JSONObject endPointJson= routeJson.getJSONObject("end_point");
					WorldPoint endPoint= new WorldPoint();
					endPoint.setLatitude(endPointJson.optDouble("lat"));
					endPoint.setLongitude(endPointJson.optDouble("long"));
					routeTMP.setEndPoint(endPoint);
				}
				// images is read as a single object rather than an array, so each route gets one
				// image at most; getJSONObject throws when the key is missing or holds an array,
				// which rejects the whole reply.
				JSONObject imageJson= routeJson.getJSONObject("images");
				if(imageJson != null)
				{
					Image image= new Image();
					image.setUrl(imageJson.optString("url"));
					image.setAuthor(imageJson.optString("author"));
					routeTMP.addImage(image);
				}
				// Bought state comes from DataManager's bought-route map by route id; a match
				// copies the stored downloaded flag, otherwise both flags are false.
				if(DataManager.getSingleton().getBoughtRouteMap().containsKey(routeTMP.getID()))
				{
					routeTMP.setBought(true);
					routeTMP.setDownloaded(DataManager.getSingleton().getBoughtRouteMap().get(routeTMP.getID()).isDownloaded());
				}
				else
				{
					routeTMP.setBought(false);
					routeTMP.setDownloaded(false);
				}
				routeList.add(routeTMP);
			}
			// Reached only after every entry parsed, so a single bad entry leaves this call
			// without storing any route.
			DataManager.getSingleton().setLastSearchRouteList(routeList);
			
		}
		catch (Exception e) 
		{
			// Any failure is rethrown as RESPONSE_JSON_IS_NOT_COMPATIBLE, carrying the exception's
			// text and message.
			throw new NaturappsException(NaturappsException.RESPONSE_JSON_IS_NOT_COMPATIBLE, e+": "+e.getMessage());
		}
	}
	
	/**
	 * The security-code input is the mode, openUDID, language and date only; with "abc" and "en"
	 * it is "1abcen" followed by today's eight-digit date in the device's default time zone.
	 */
	@SuppressLint("SimpleDateFormat")
	public void requestSearchByKey(String openUDID, String masterId, long userId, String keys, double latitude, double longitude, String language,
			IWebServiceAPIListener webServerListener)
	{
		SimpleDateFormat sdf= new SimpleDateFormat("yyyyMMdd");
		String date= sdf.format(new Date()); // This date format is yyyyMMdd
		String data= String.valueOf(SEARCH_BY_KEY) + openUDID + language + date;
		HashMap<String, Object> params= new HashMap<String, Object>();
		params.put("search_type", SEARCH_BY_KEY);
		params.put("openUDID", openUDID);
		params.put("master_id", masterId);
		// Long.MIN_VALUE marks no user, and Double.MIN_VALUE below marks no coordinate; the key is
		// still sent, with an empty string.
		if(userId != Long.MIN_VALUE)
			params.put("user_id", userId);
		else
			params.put("user_id", "");
		params.put("keys", keys);
		if(latitude != Double.MIN_VALUE)
			params.put("latitude", latitude);
		else
			params.put("latitude", "");
		if(longitude != Double.MIN_VALUE)
			params.put("longitude", longitude);
		else
			params.put("longitude", "");
		params.put("lang", language);
		params.put("date", date);
		params.put("security_code", generateSecurityCode(data));
		initPOSTRequest(params, webServerListener);
	}
	
	/**
	 * Like the key search without keys; the security-code input starts with 2, giving "2abcen"
	 * plus the date for "abc" and "en".
	 */
	@SuppressLint("SimpleDateFormat")
	public void requestSearchByProximity(String openUDID, String masterId, long userId, double latitude, double longitude, String language, 
			IWebServiceAPIListener webServerListener)
	{
		SimpleDateFormat sdf= new SimpleDateFormat("yyyyMMdd");
		String date= sdf.format(new Date()); // This date format is yyyyMMdd
		String data= String.valueOf(SEARCH_BY_PROXIMITY) + openUDID + language + date;
		HashMap<String, Object> params= new HashMap<String, Object>();
		params.put("search_type", SEARCH_BY_PROXIMITY);
		params.put("openUDID", openUDID);
		params.put("master_id", masterId);
		if(userId != Long.MIN_VALUE)
			params.put("user_id", userId);
		else
			params.put("user_id", "");
		if(latitude != Double.MIN_VALUE)
			params.put("latitude", latitude);
		else
			params.put("latitude", "");
		if(longitude != Double.MIN_VALUE)
			params.put("longitude", longitude);
		else
			params.put("longitude", "");
		params.put("lang", language);
		params.put("date", date);
		params.put("security_code", generateSecurityCode(data));
			initPOSTRequest(params, webServerListener);
	}
	
	/**
	 * Filter strings are sent as given; the security-code input starts with 3 and covers none of
	 * the filters.
	 */
	@SuppressLint("SimpleDateFormat")
	public void requestAdvancedSearch(String openUDID, String masterId, long userId, String difficulty, String proximity, 
			String routeType, boolean affinityFamily, boolean affinityCycletourist, double latitude, double longitude, String language, 
			IWebServiceAPIListener webServerListener)
	{
		SimpleDateFormat sdf= new SimpleDateFormat("yyyyMMdd");
		String date= sdf.format(new Date()); // This date format is yyyyMMdd
		String data= String.valueOf(ADVANCED_SEARCH) + openUDID + language + date;
		HashMap<String, Object> params= new HashMap<String, Object>();
		params.put("search_type", ADVANCED_SEARCH);
		params.put("openUDID", openUDID);
		params.put("master_id", masterId);
		if(userId != Long.MIN_VALUE)
			params.put("user_id", userId);
		else
			params.put("user_id", "");
		params.put("difficulty", difficulty);
		params.put("proximity", proximity);
		params.put("type", routeType);
		// true is sent as the integer 1 and false as an empty string.
		params.put("affinityFamily", (affinityFamily == true ? 1 : ""));
		params.put("affinityCycletourist", (affinityCycletourist == true ? 1 : ""));
		if(latitude != Double.MIN_VALUE)
			params.put("latitude", latitude);
		else
			params.put("latitude", "");
		if(longitude != Double.MIN_VALUE)
			params.put("longitude", longitude);
		else
			params.put("longitude", "");
		params.put("lang", language);
		params.put("date", date);
		params.put("security_code", generateSecurityCode(data));
		initPOSTRequest(params, webServerListener);
	}
}
