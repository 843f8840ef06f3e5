/*
 * Fetches the full detail of one route from the web service and turns the reply into a Route.
 * request builds a POST parameter map with a date-stamped security code and passes it to
 * initPOSTRequest with the caller's listener. The reply's JSON reaches processRespondData, which
 * reads the "route" object field by field and sets the bought and downloaded flags from
 * DataManager's bought-route map. It then stores the route as a one-element list through
 * setLastSearchRouteList.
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

public class RouteDetail extends WebServiceJsonAPI
{
	public RouteDetail()
	{
		super("routeDetail");
	}
	
	/**
	 * Most fields are read with getX, so a missing or mistyped key throws and the whole reply is
	 * rejected. Only promoted, price and likes are optional, and price and likes fall back to 0.
	 * setLastSearchRouteList is the last step, so it is not called when any earlier read fails.
	 */
	@Override
	protected void processRespondData(JSONObject jsonObject) throws NaturappsException
	{
		try
		{
			ArrayList<Route> routeList= new ArrayList<Route>(1);
			JSONObject routeJson= jsonObject.getJSONObject("route");
			Route routeTMP= new Route();
			routeTMP.setID(routeJson.getLong("id"));
			JSONObject langJson= routeJson.getJSONObject("lang");
			JSONObject infoJson= langJson.getJSONObject("information");
			RouteInformation routeInformation= new RouteInformation();
			routeInformation.setLanguage(langJson.getString("id"));
			routeInformation.setName(infoJson.getString("name"));
			routeInformation.setDescription(infoJson.getString("description"));
			routeInformation.setProvince(infoJson.getString("province"));
			routeInformation.setMunicipality(infoJson.getString("municipality"));
			routeTMP.addRouteInformation(routeInformation);
			// distance is read as a string and then parsed, so both "12.5" and the JSON number
			// 12.5 give 12.5f; text that is not a number throws NumberFormatException, which the
			// catch wraps.
			routeTMP.setDistance(Float.parseFloat(routeJson.getString("distance")));
			routeTMP.setDuration(routeJson.getInt("duration"));
			routeTMP.setType(routeJson.getInt("type"));
			JSONObject affinityJson= routeJson.getJSONObject("affinity");
			// Only the value 1 gives true; 0, 2 or any other integer gives false.
			routeTMP.setAffinityFamily((affinityJson.getInt("affinityFamily") == 1 ? true : false));
			routeTMP.setAffinityCycletourist((affinityJson.getInt("affinityCycletourist") == 1 ? true : false));
			routeTMP.setDifficulty(routeJson.getInt("difficulty"));
			routeTMP.setRiseRate(routeJson.getInt("rise_rate"));
			routeTMP.setDropRate(routeJson.getInt("drop_rate"));
			routeTMP.setProfileUrl(routeJson.getString("profile"));
			if(routeJson.has("promoted"))
			{
				JSONObject promotedJson= routeJson.getJSONObject("promoted");
				RoutePromoted routePromoted= new RoutePromoted();
				if(promotedJson.has("image"))
					routePromoted.setImageUrl(promotedJson.getString("image"));
				if(promotedJson.has("link"))
					routePromoted.setLinkUrl(promotedJson.getString("link"));
				routeTMP.setRoutePromoted(routePromoted);
			}
			if(routeJson.has("price"))
				routeTMP.setPrice(routeJson.getInt("price"));
			else
				routeTMP.setPrice(0);
			if(routeJson.has("likes"))
				routeTMP.setLikes(routeJson.getInt("likes"));
			else
				routeTMP.setLikes(0);
			JSONObject startPointJson= routeJson.getJSONObject("start_point");
			WorldPoint geoposition= new WorldPoint();
			geoposition.setLatitude(startPointJson.getDouble("lat"));
			geoposition.setLongitude(startPointJson.getDouble("long"));
			// The same WorldPoint instance is stored as both geoposition and start point, so a
			// change made through one is seen through the other.
			routeTMP.setGeopositon(geoposition);
			routeTMP.setStartPoint(geoposition);
			JSONObject endPointJson= routeJson.getJSONObject("end_point");
			WorldPoint endPoint= new WorldPoint();
			endPoint.setLatitude(endPointJson.getDouble("lat"));
			endPoint.setLongitude(endPointJson.getDouble("long"));
			routeTMP.setEndPoint(endPoint);
			JSONArray imagesJsonArray= routeJson.getJSONArray("images");
			for(int j= 0; j < imagesJsonArray.length(); j++)
			{
				JSONObject imageJson= imagesJsonArray.getJSONObject(j);
				Image image= new Image();
				image.setUrl(imageJson.getString("url"));
				image.setAuthor(imageJson.getString("author"));
				routeTMP.addImage(image);	
			}
			// The bought flag comes from DataManager's bought-route map keyed by route id, not
			// from the reply; a bought route takes its downloaded flag from the stored entry,
			// otherwise both flags are false.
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
			DataManager.getSingleton().setLastSearchRouteList(routeList);
		}
		catch (Exception e) 
		{
			// Any exception, whether a missing key, a wrong type or a failed number parse, becomes
			// a NaturappsException with RESPONSE_JSON_IS_NOT_COMPATIBLE and a message made of the
			// exception's text followed by its message.
			throw new NaturappsException(NaturappsException.RESPONSE_JSON_IS_NOT_COMPATIBLE, e+": "+e.getMessage());
		}
	}
	
	/**
	 * Request without a user: Long.MIN_VALUE is passed as the user id, and the six-argument
	 * overload reads it as no user.
	 */
	public void request(String openUDID, String masterId, long id, String language, IWebServiceAPIListener webServerListener)
	{
		request(openUDID, masterId, Long.MIN_VALUE, id, language, webServerListener);	
	}
	
	/**
	 * The date is today in the device's default time zone, as eight digits for year, month and
	 * day. It is sent as the date parameter and also ends the security-code input. Without a user,
	 * openUDID "abc", route 42 and language "en" give "abc42en" plus the date; with user 7 the
	 * user id goes before the route id, giving "abc742en" plus the date.
	 */
	@SuppressLint("SimpleDateFormat")
	public void request(String openUDID, String masterId, long userId, long id, String language, IWebServiceAPIListener webServerListener)
	{
		SimpleDateFormat sdf= new SimpleDateFormat("yyyyMMdd");
		String date= sdf.format(new Date()); // This date format is yyyyMMdd
		String data= null;
		if(userId == Long.MIN_VALUE)
			data= openUDID + String.valueOf(id) + language + date;
		else
			data= openUDID + String.valueOf(userId) + String.valueOf(id) + language + date;
		HashMap<String, Object> params= new HashMap<String, Object>();
		params.put("openUDID", openUDID);
		params.put("master_id", masterId);
		// With no user the user_id key is still sent, holding an empty string.
		if(userId == Long.MIN_VALUE)
			params.put("user_id", "");
		else
			params.put("user_id", userId);
		params.put("route_id", id);
		params.put("lang", language);
		params.put("date", date);
		params.put("security_code", generateSecurityCode(data));	
		initPOSTRequest(params, webServerListener);
	}
}
