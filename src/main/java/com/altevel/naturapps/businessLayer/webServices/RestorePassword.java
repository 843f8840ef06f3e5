/*
 * Opens the password-restore page of the "password" PHP service in a WebView by posting a signed
 * form. Only the language and today's yyyyMMdd date vary, since user_id is always sent empty. The
 * signed string joins the user id, the language and the date in that order.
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

public class RestorePassword extends WebServicePhpAPI {
	
	public RestorePassword() {
		super("password");
	}
	
	@SuppressLint("SimpleDateFormat")
	public void request(String currentLanguage, WebView webView, IWebServicePhpAPIListener webServiceListener) {
		String userId = "";
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		String dateStr = sdf.format(new Date());
		String data = userId+currentLanguage+dateStr;
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		
		nameValuePairs.add(new BasicNameValuePair("user_id", userId));
		nameValuePairs.add(new BasicNameValuePair("lang", currentLanguage));
		nameValuePairs.add(new BasicNameValuePair("date", dateStr));
		nameValuePairs.add(new BasicNameValuePair("security_code", generateSecurityCode(data)));
		
		// postUrl loads the form through the given WebView and reports to the listener.
		postUrl(webView, nameValuePairs, webServiceListener);
	}
}
