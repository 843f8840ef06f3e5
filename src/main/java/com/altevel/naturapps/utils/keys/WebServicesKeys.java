package com.altevel.naturapps.utils.keys;

/**
 * This class implements natural keys in the server web services.
 *
 */
public class WebServicesKeys {
	
	//common
	public static final String DELETE = "delete";
	public static final String NEW = "new";
	/**
	 * Values go out exactly as written, so spellings like "edite" must stay unchanged.
	 */
	public static final String EDITE = "edite";
	
	//register
	public static final String INIT = "init";
	
	//login
	public static final String LOGIN = "login";
	public static final String PASSWORD = "password";
	
	//promotion code
	public static final String PROMOTION_CODE = "promotionCode";
	
	//get text test terms
	public static final String TEXT_HELP = "text_help";
	
	//get disclaimer
	public static final String DISCLAIMER = "disclaimer";
	
	//get route detail
	public static final String ROUTE_DETAIL = "routeDetail";
	
	//change device
	public static final String CHANGE_DEVICE = "changeDevice";
	
	//search routes lt 
	public static final String ADD_POINTS = "addPoints";
	public static final String BUY_ROUTE = "buyRoute";
	public static final String DOWNLOAD_ROUTE = "downloadRoute";
	public static final String SEARCH_ROUTES = "searchRoutes";
	/**
	 * Searches that follow the "lt" key groups elsewhere in these classes.
	 */
	public static final String SEARCH_ROUTES_LT = "searchRoutesLT";
	public static final String PRO_REGISTRATION = "proRegistration";
	
}
