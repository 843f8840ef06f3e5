package com.altevel.naturapps.utils.keys;

/**
 * This class represents all different keys needed in the communication between client an server.
 *
 */
public class Keys {
	
	public static final String TEXT_TYPE  = "textType";

	
	//keys to recover parcelerable
	public static final String DATE_FORMAT = "yyyyMMdd";
	public static final String SOCIAL_MEDIA_MESSAGE = "social_media_message";
	
	
	/**
	 * The redirect is matched against this exact string, so it must not change by itself.
	 */
	public static final String TWITTER_CALLBACK_URL = "oauth://com.altevel.naturapps.Twitter_oAuth";
	public static final String TWITTER_NAME = "name";
	public static final String TWITTER_USERNAME = "username";

	public static final String TWITTER_CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
	public static final String TWITTER_CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";
	// Preference Constants
	public static final String TWITTER_PREF_OAUTH_TOKEN = "TWITTER_OAUTH_TOKEN";
	public static final String TWITTER_PREF_OAUTH_TOKEN_SECRET = "TWITTER_OAUTH_TOKEN_SECRET";

	public static final String TWITTER_PREFS = "twitterPrefs";

	// Twitter oauth verifier parameter
	public static final String TWITTER_OAUTH_VERIFIER = "oauth_verifier";

}
