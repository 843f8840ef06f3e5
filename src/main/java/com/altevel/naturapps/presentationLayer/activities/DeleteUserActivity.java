/*
 * Account deletion screen. super.onCreate sets up the inherited web view, then the Delete service
 * loads the server page with the device, master, user and language values. Navigations inside that
 * page come back through shouldOverrideUrlLoading. There the naturapps unregister URLs end the
 * flow: "yes" logs out and returns to the main screen, and "no" goes back.
 */
package com.altevel.naturapps.presentationLayer.activities;

import android.os.Bundle;
import android.webkit.WebView;

import com.altevel.naturapps.businessLayer.WebServiceAPI;
import com.altevel.naturapps.businessLayer.webServices.Delete;
import com.altevel.naturapps.dataLayer.DataManager;
import com.altevel.naturapps.thirdparties.openudid.OpenUDID_manager;
import com.altevel.naturapps.utils.UserFunctions;

public class DeleteUserActivity extends WebViewNoBackActivity {
	
	private static final String DELETED_SUCCESS = "naturapps://unregister/yes";
	private static final String DELETED_FAIL = "naturapps://unregister/no";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mPreviousActivity = ProfileLoggedActivity.class;
		
		DataManager dm = DataManager.getSingleton();
		
		Delete delete = new Delete();
		delete.request(OpenUDID_manager.getOpenUDID(), DataManager.getSingleton().getMasterID(),
				dm.getUser().getUserID(), dm.getLang(), mWebView, DeleteUserActivity.this);
	}
	
	@Override
	public boolean shouldOverrideUrlLoading(WebServiceAPI webServiceAPI,
			WebView view, String url) {
		
		// Any URL containing either marker is consumed. Other URLs return false, meaning not
		// handled.
		boolean handled = true;
		
		if(url.contains(DELETED_SUCCESS)){
			//Delete user data and go to main activity
			deleteData();
		}else if(url.contains(DELETED_FAIL)){
			//Go back (Exit)
			back();
		}else{
			handled = false;
		}
		
		return handled;
	}
	
	private void deleteData(){
		showLoadingInMainThread(true);
		
		// Logout runs on a new thread. The loading layer is shown and hidden through
		// runOnUiThread, because view changes must happen on the UI thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				showLoadingInMainThread(false);
				UserFunctions.logoutAndGoToMainActivity(DeleteUserActivity.this);
			}
		}).start();
	}
	
	private void showLoadingInMainThread(final boolean showed){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showLoading(showed);
			}
		});
	}
}
