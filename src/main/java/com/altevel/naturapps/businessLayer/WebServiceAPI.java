/*
 * Common base of server requests: it holds the API name that, appended to SERVER_URL, forms the
 * request URL, and gives subclasses two helpers, a SHA-1 security code and a form-field appender
 * for building URL-encoded bodies.
 */
package com.altevel.naturapps.businessLayer;

import com.altevel.naturapps.utils.SHA1Encrypter;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Base of every server request. The API name is the last part of the request URL and is what
 * listeners compare to tell requests apart.
 */
public abstract class WebServiceAPI {
	/**
	 * Base URL of the server; each request goes to SERVER_URL + API name.
	 */
	public static String SERVER_URL = System.getProperty("naturapps.server", "http://127.0.0.1:8765/");

	private final String mApiName;

	public WebServiceAPI(String apiName) {
		mApiName = apiName;
	}

	public String getApiName() {
		return mApiName;
	}

	/**
	 * The security code is the lowercase hex SHA-1 of the UTF-8 bytes of data.
	 */
	protected String generateSecurityCode(String data) {
		// The hashing itself happens in SHA1Encrypter; this only turns the digest into text.
		return SHA1Encrypter.SHA1toHexString(SHA1Encrypter.SHA1Encrypt(data));
	}

	/**
	 * Appends name=value, form-encoded in UTF-8, to the body, with '&' before every field but the
	 * first.
	 */
	protected static void appendFormField(StringBuilder body, String name, String value) throws UnsupportedEncodingException {
		// The separator goes only between fields, so a=1 followed by b="x y" gives a=1&b=x+y,
		// since URLEncoder writes a space as '+'.
		if (body.length() > 0) {
			body.append('&');
		}
		body.append(URLEncoder.encode(name, "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
	}
}
