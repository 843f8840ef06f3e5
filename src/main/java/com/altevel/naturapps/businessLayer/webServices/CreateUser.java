/*
 * Builds a signed form for the new endpoint and hands it, together with the WebView and the page
 * listener, to postUrl. Unlike the JSON requests, the fields travel as an ordered list of
 * name/value pairs.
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

public class CreateUser extends WebServicePhpAPI {
	
	public CreateUser() {
		super("new");
	}
	
	@SuppressLint("SimpleDateFormat")
	public void request(String openUDID, String masterID, String lang, WebView webView, IWebServicePhpAPIListener webServiceListener) {
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		String date = sdf.format(new Date());
		// confirm is always sent as "0", and that value is also part of the signed string.
		String confirmed = "0";
		
		// The signed string follows a fixed order: openUDID "abc", "0" and "en" give "abc0en" plus
		// the date; masterID is sent but not signed.
		String dataSecurity = openUDID + confirmed + lang + date;
		
	    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("openUDID", openUDID));
        nameValuePairs.add(new BasicNameValuePair("master_id", masterID));
        nameValuePairs.add(new BasicNameValuePair("confirm", confirmed));
        nameValuePairs.add(new BasicNameValuePair("lang", lang));
        nameValuePairs.add(new BasicNameValuePair("date", date));
        nameValuePairs.add(new BasicNameValuePair("security_code", generateSecurityCode(dataSecurity)));
		
		postUrl(webView, nameValuePairs, webServiceListener);
	}
}
