/*
 * Holds the field names read from server JSON responses, grouped by the comment naming the
 * response or object they belong to. A few names also appear in RequestParamsKeys under other
 * spellings: latitude there is "latitude" but "lat" here, so the two classes must not be swapped.
 */
package com.altevel.naturapps.utils.keys;

/**
 * This class holds all different keys in server responses.
 *
 */
public class JSONResponseParamsKeys {

	/**
	 * Same value as WebServicesKeys.CHANGE_DEVICE, but used here as a response field name.
	 */
	public static final String CHANGE_DEVICE = "changeDevice";
	
	//common keys
	public static final String SUCCESS = "success";
	
	//changedevice.php
	public static final String MASTER_ID = "master_id";
	/**
	 * Grouped under the change-device response, next to the master ID.
	 */
	public static final String PRICE = "price";
	
	//route
	public static final String ID = "id";
	public static final String NAME = "name";
	public static final String DESCRIPTION = "description";
	public static final String TYPE = "type";
	public static final String MUNICIPALITY = "municipality";
	public static final String PROVINCE = "province";
	public static final String AUTHOR = "author";
	public static final String INFORMATION = "information";
	public static final String DISCLAIMER = "disclaimer";
	public static final String LINK = "link";
	/**
	 * Route fields from here on use two naming styles: snake_case such as "is_pro" and camelCase
	 * such as "affinityFamily", each matching the server's spelling.
	 */
	public static final String IS_PRO = "is_pro";
	public static final String PROMOTED = "promoted";
	public static final String DISTANCE = "distance";
	public static final String AFFINITY_CYCLETOURIST = "affinityCycletourist";
	public static final String AFFINITY_FAMILY = "affinityFamily";
	public static final String DIFFICULTY = "difficulty";
	public static final String DURATION = "duration";
	public static final String LIKES = "likes";
	public static final String RISE_RATE = "rise_rate";
	public static final String DROP_RATE = "drop_rate";
	public static final String START_POINT = "start_point";
	public static final String POIS = "pois";
	public static final String AFFINITY = "affinity";
	public static final String ROUTE = "route";
	public static final String MAP = "map";
	public static final String IMAGES = "images";
	public static final String POINTS = "points";
	
	//lat long
	public static final String LAT = "lat";
	/**
	 * Paired with LAT to read a point's coordinates, such as a start or end point.
	 */
	public static final String LONG = "long";
	
	//poi
	public static final String IMAGE = "image";
	public static final String GEOPOSITION = "geoposition";
	

	//profile
	public static final String PROFILE = "profile";
	/**
	 * The profile object carries the user's name and ID under these keys.
	 */
	public static final String USER_NAME = "user_name";
	public static final String USER_ID = "user_id";	
	
	//email key
	public static final String EMAIL = "email";
	
	//lang
	public static final String LANG = "lang";
	
	//audio
	public static final String AUDIO = "audio";
	
	//video
	public static final String VIDEO = "video";
	
	//url to download image
	public static final String URL = "url";
	
	//timestamp key
	public static final String TIMESTAMP = "timestamp";
	
	//search routes lt
	public static final String END_POINT = "end_point";
	/**
	 * Used by the search-routes response, which lists routes and may give an end point.
	 */
	public static final String ROUTES = "routes";
}
