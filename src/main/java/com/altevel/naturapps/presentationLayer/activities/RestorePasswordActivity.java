/*
 * Runs RestorePassword.request with the current language, the inherited mWebView and this
 * activity, after super.onCreate has run.
 */
package com.altevel.naturapps.presentationLayer.activities;

import android.os.Bundle;

import com.altevel.naturapps.businessLayer.webServices.RestorePassword;
import com.altevel.naturapps.dataLayer.DataManager;

public class RestorePasswordActivity extends WebViewActivity {
		
	@Override                                     
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		
		new RestorePassword().request(DataManager.getSingleton().getLang(), mWebView, this);		
	}
}
