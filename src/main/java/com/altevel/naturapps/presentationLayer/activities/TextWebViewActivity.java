/*
 * Fills the inherited web view with a help text requested through TextHelp, choosing the text by
 * the integer extra stored under Keys.TEXT_TYPE. It relies on WebViewActivity.onCreate having
 * created mWebView first, and it passes itself as listener so the inherited onPageLoad hides the
 * loading overlay.
 */
package com.altevel.naturapps.presentationLayer.activities;

import android.os.Bundle;

import com.altevel.naturapps.businessLayer.webServices.TextHelp;
import com.altevel.naturapps.dataLayer.DataManager;
import com.altevel.naturapps.thirdparties.openudid.OpenUDID_manager;
import com.altevel.naturapps.utils.keys.Keys;

public class TextWebViewActivity extends WebViewActivity {
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The activity must be started with an extras bundle; getInt yields 0 when the key is
		// absent.
		Bundle b = getIntent().getExtras();
		int textType = b.getInt(Keys.TEXT_TYPE);
		
		DataManager data = DataManager.getSingleton();
		
		// A Long.MIN_VALUE user ID marks a visitor who has not logged in, so the request goes
		// without a user ID; otherwise the ID is included.
		if (data.getUser().getUserID() == Long.MIN_VALUE) { // Si no esta logeado.
			TextHelp textHelpWS = new TextHelp();
			textHelpWS.request(OpenUDID_manager.getOpenUDID(), DataManager.getSingleton().getMasterID(), textType, data.getLang(), mWebView, this);
		} else {
			TextHelp textHelpWS = new TextHelp();
			textHelpWS.request(OpenUDID_manager.getOpenUDID(), DataManager.getSingleton().getMasterID(), data.getUser().getUserID(), textType, data.getLang(), mWebView, this);
		}
	}
}
