package com.altevel.naturapps.error;

/**
 * Checked exception that carries a numeric code and a message. The code alone decides the category
 * that getErrorType returns.
 */
public class NaturappsException extends Exception {

	/**
	 * Returned code error	
	 */
	private int mErrorCode;
	
	/**
	 * Returned message
	 */
	private String mErrorMessage;
	
	/**
	 * Serial version UID;
	 */
	private static final long serialVersionUID = -277682473953227363L;
	
	//CODE ERROR CONSTANTS
	/**
	 * Incorrect Security Code parameter
	 */
	public static final int WRONG_SECURITY_CODE = 100;
	
	/**
	 * Incorrect OpenUDID parameter
	 */
	public static final int WRONG_OPENUDID = 101;
	
	/**
	 * Incorrect User parameter
	 */
	public static final int WRONG_USER = 102;

	/**
	 * Incorrect Language code parameter.
	 */
	public static final int WRONG_LANGUAGE_CODE = 104;
	
	/**
	 * Incorrect date parameter
	 */
	public static final int WRONG_DATE = 105;

	/**
	 * Wrong username field
	 */
	public static final int WRONG_USERNAME = 106;
	
	/**
	 * Wrong password field
	 */
	public static final int WRONG_PASSWORD = 107;

	/** 
	 * User name or password not valid
	 * 
	 **/
	public static final int INVALID_USER = 108;
	
	
	/**
	 *Selected route not found on server or not proprieta
	 */
	public static final int WRONG_ROUTE = 109;
	
	/**
	 * Code not available. Change your code.
	*/
	public static final int CODE_NOT_AVAILABLE = 111;
	
	/**
	 *The device not belongs to the user
	 */
	public static final int DEVICE_NOT_BELONG_YOU = 113;
	
	/**
	 *Must change password...
	 */
	public static final int MUST_CHANGE_PASSWORD = 114;
	
	/**
	 * Incorrect search type parameter.
	 */
	public static final int WRONG_SEARCH_TYPE = 115;
	
	/**
	 * Incorrect search text parameter.
	 */
	public static final int WRONG_SEARCH_TEXT = 116;
	
	/**
	 * Incorrect geolocation parameter.
	 */
	public static final int WRONG_GEOLOCATION = 117;
	
	/**
	 * Wrong Difficulty
	 */
	public static final int WRONG_DIFFICULTY_PARAM = 118;
	
	/**
	 *   Wrong proximity parameter.
	 */
	public static final int WRONG_PROXIMITY_PARAM = 119;

	/**
	 * Wrong route type value.
	 */
	public static final int WRONG_ROUTE_TYPE = 120;
	
	/**
	 * Wrong affinity parameter value
	 */
	public static final int WRONG_AFFINITY_PARAM = 121;
	
	/**
	 * the id param  no correct in route detail
	 */
	public static final int WRONG_ID = 122;
	
	/**
	 * Incorrect master id parameter
	 */
	public static final int WRONG_MASTER_ID = 123;
	
	//SERVER EXCEPTIONS
	/**
	 * Internal server error.
	 */
	public static final int INTERNAL_ERROR = 500;
	
	//ERROR MESSAGE TYPES
    public static final int TYPE_JSON_ERROR = 0;
    /**
     * The TYPE_* values are categories returned by getErrorType, not error codes. Callers switch
     * on them to choose how a failure is reported.
     */
    public static final int TYPE_SERVER_ERROR = 1;
    public static final int TYPE_JSON_NOT_COMPATIBLE_ERROR = 2;
    public static final int TYPE_GENERIC_ERROR = 3;
	
	//Constants for the server
	public static final int RESPONSE_JSON_IS_NOT_COMPATIBLE = 707;
	public static final int DATA_BASE_ERROR = 1988;
	
	//EXCEPTION CONSTANTS
	public static final int CANNOT_PARSE_RESPONSE = -1017;
	/**
	 * These codes are negative, so they never collide with the positive server codes above. One
	 * int field can therefore hold either kind.
	 */
	public static final int BAD_URL = -1000; 
	public static final int NOT_CONNECTED_TO_INTERNET = -1009;
	public static final int NETWORK_CONNECTION_LOST = -1005;
	public static final int UNKNOWN_ERROR = -1;
	
	
	public NaturappsException(int errorCode, String errorMessage){
		this.setErrorCode(errorCode);
		this.setErrorMessage(errorMessage);
	}

	public int getErrorCode() {
		return mErrorCode;
	}

	public void setErrorCode(int errorCode) {
		this.mErrorCode = errorCode;
	}

	public String getErrorMessage() {
		return mErrorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.mErrorMessage = errorMessage;
	}

	/**
	 * Maps mErrorCode to a TYPE_* category. For example, 500 gives TYPE_SERVER_ERROR, 1988 gives
	 * TYPE_GENERIC_ERROR and 707 gives TYPE_JSON_NOT_COMPATIBLE_ERROR. Every unlisted code,
	 * including all the 1xx parameter codes and UNKNOWN_ERROR, falls through to TYPE_JSON_ERROR.
	 */
	public int getErrorType( ) {
		int type = TYPE_JSON_ERROR;
		
		switch(this.mErrorCode){
		
		case RESPONSE_JSON_IS_NOT_COMPATIBLE:
			type = TYPE_JSON_NOT_COMPATIBLE_ERROR;
			break;
		case INTERNAL_ERROR: 
		case BAD_URL: 
		case NOT_CONNECTED_TO_INTERNET:
		case NETWORK_CONNECTION_LOST:
			type = TYPE_SERVER_ERROR;
			break;
		case CANNOT_PARSE_RESPONSE:
		case DATA_BASE_ERROR:
			type = TYPE_GENERIC_ERROR;
			break;
		
		default:
			 type = TYPE_JSON_ERROR;
		
		}
	
		return type;
		
	}
}
