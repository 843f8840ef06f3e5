/*
 * Builds and sends a signed POST request for one of three text pages, chosen by the int constants
 * below, through the inherited web-service base. The shorter request overload passes
 * Long.MIN_VALUE as the user ID, which the longer overload treats as no user and sends as an empty
 * user_id. The longer overload joins the request fields with today's date into one string, passes
 * it to generateSecurityCode, and hands the form pairs, WebView and listener to postUrl.
 */
package com.altevel.naturapps.businessLayer.webServices;

import android.annotation.SuppressLint;
import android.webkit.WebView;

import com.altevel.naturapps.businessLayer.WebServicePhpAPI;
import com.altevel.naturapps.businessLayer.interfaces.IWebServicePhpAPIListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class TextHelp extends WebServicePhpAPI {
	public static final int LEGAL_ADVICE = 1;
	public static final int HELP = 2;
	public static final int REGISTER_ADVANTAGES = 3;

	public TextHelp() {
		super("text_help");
	}

	public void request(String openUDID, String masterID, int text,
			String lang, WebView webView, IWebServicePhpAPIListener webServiceListener) 
	{
		request(openUDID, masterID, Long.MIN_VALUE, text, lang, webView, webServiceListener);
	}

	@SuppressLint("SimpleDateFormat")
	public void request(String openUDID, String masterID, long userID,
			int text, String lang, WebView webView, IWebServicePhpAPIListener webServiceListener)
	{
		String userIDString = "";
		// Long.MIN_VALUE is the no-user sentinel, the same value a new User starts with; any other
		// value, including 0, is sent as its digits.
		if (userID != Long.MIN_VALUE) {
			userIDString = String.valueOf(userID);
		}
		// The date uses the device's local time zone, so it changes at local midnight.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		String date = sdf.format(new Date());

		// masterID is posted but is not part of this string. For example, openUDID "abc", no user,
		// HELP and "es" give "abc2es" followed by the yyyyMMdd date.
		String dataSecurity = openUDID + userIDString + text + lang + date;

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("openUDID", openUDID));
		nameValuePairs.add(new BasicNameValuePair("master_id", masterID));
		nameValuePairs.add(new BasicNameValuePair("user_id", userIDString));
		nameValuePairs.add(new BasicNameValuePair("text", String.valueOf(text)));
		nameValuePairs.add(new BasicNameValuePair("lang", lang));
		nameValuePairs.add(new BasicNameValuePair("date", date));
		nameValuePairs.add(new BasicNameValuePair("security_code",
				generateSecurityCode(dataSecurity)));

		postUrl(webView, nameValuePairs, webServiceListener);
	}
}
