/*
 * Holds the parameter names the client sends with each server request, grouped by the script or
 * feature named in the comment above each block. Several values match keys in
 * JSONResponseParamsKeys, such as "lang" and "user_id", since the same field appears in both
 * directions.
 */
package com.altevel.naturapps.utils.keys;

/**
 * This class holds the keys in client request to server.
 *
 */
public class RequestParamsKeys {

	//login.php
	public static final String LOGIN = "login";
	/**
	 * Sent with LOGIN for login.php, together with a security code.
	 */
	public static final String PASSWORD = "password";
	public static final String SECURITY_CODE = "security_code";

	//register.php
	public static final String CONFIRMED = "confirm";
	
	//changePassword.php
	public static final String CODE = "code";
	
	//searchRoutes.php
	public static final String LATITUDE = "latitude";
	public static final String LONGITUDE = "longitude";
	public static final String LANG = "lang";
	public static final String DIFFICULTY = "difficulty";
	public static final String USER_ID = "user_id";
	public static final String OPEN_UDID = "openUDID";
	public static final String MASTER_ID = "master_id";
 	/**
 	 * The constant is PLATFORM, but the parameter name sent is "platformCode".
 	 */
 	public static final String PLATFORM = "platformCode";
	
	//buyRoutes.php
	public static final String ROUTE_ID = "route_id";
	
	//text help
	public static final String TEXT = "text";
	
	//search routes LT
	public static final String PROXIMITY = "proximity";
	/**
	 * The two device identifiers go out under the numbered names "device_id_02" and
	 * "device_id_03".
	 */
	public static final String ADVERTISING_ID = "device_id_02";
	public static final String ANDROID_ID = "device_id_03";
	public static final String SEARCH_TYPE = "search_type";
	public static final String AFFINITY_FAMILY = "affinityFamily";
	public static final String AFFINITY_CYCLETOURIST = "affinityCycletourist";
	public static final String KEYS = "keys";
	
	public static final String TYPE = "type";
	public static final String POINTS = "points";
	/**
	 * Points are sent as a plain count and as a separate count under their own key.
	 */
	public static final String TAPJOY_POINTS = "tapjoy_points";
	
	//last date
	public static final String DATE = "date";
}
