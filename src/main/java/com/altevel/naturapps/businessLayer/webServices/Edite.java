/*
 * Posts a signed form for a logged-in user id to the "edite" PHP service, loading the result into
 * the given WebView. The signed string joins, in this order, openUDID, the user id, the fixed
 * confirm value "0", the language and the yyyyMMdd date, and each of these is also sent as a form
 * field. master_id is sent but not signed.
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

public class Edite extends WebServicePhpAPI {
	public Edite() {
		super("edite");
	}
	
	@SuppressLint("SimpleDateFormat")
	public void request(String openUDID, String masterID, long userID, String currentLanguage, WebView webView, IWebServicePhpAPIListener webServiceCallback) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		String dateStr = sdf.format(new Date());
		// confirm is always "0" here and appears both as a form field and inside the signed
		// string.
		String confirm = "0";
		String userIDString = String.valueOf(userID);
		String data = openUDID+userIDString+confirm+currentLanguage+dateStr;
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		
		nameValuePairs.add(new BasicNameValuePair("openUDID", openUDID));
		nameValuePairs.add(new BasicNameValuePair("master_id", masterID));
		nameValuePairs.add(new BasicNameValuePair("user_id", userIDString));
		nameValuePairs.add(new BasicNameValuePair("confirm", confirm));
		nameValuePairs.add(new BasicNameValuePair("lang", currentLanguage));
		nameValuePairs.add(new BasicNameValuePair("date", dateStr));
		nameValuePairs.add(new BasicNameValuePair("security_code", generateSecurityCode(data)));
		
		// postUrl in WebServicePhpAPI sends the pairs through the WebView and reports to the
		// callback.
		postUrl(webView, nameValuePairs, webServiceCallback);
	}
}
