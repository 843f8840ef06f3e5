/*
 * Web view screen that, after the inherited setup in super.onCreate, asks the CreateUser service
 * to load the sign-up page into mWebView. It passes the device OpenUDID, master ID and language,
 * with this activity as the callback.
 */
package com.altevel.naturapps.presentationLayer.activities;

import android.os.Bundle;

import com.altevel.naturapps.businessLayer.webServices.CreateUser;
import com.altevel.naturapps.dataLayer.DataManager;
import com.altevel.naturapps.thirdparties.openudid.OpenUDID_manager;

public class CreateUserActivity extends WebViewActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		CreateUser create = new CreateUser();
		create.request(OpenUDID_manager.getOpenUDID(), DataManager.getSingleton().getMasterID(),
				DataManager.getSingleton().getLang(), mWebView, CreateUserActivity.this);
	}
}
