/*
 * Abstract base for screens that show a web page while ignoring the back key. onCreate sets up the
 * disabled title button, the WebView's font size and the loading overlay, and leaves the overlay
 * showing. onPageLoad, the web-service listener callback, hides the overlay. A subclass leaves the
 * screen only through back(), which goes to the activity class held in mPreviousActivity.
 */
package com.altevel.naturapps.presentationLayer.activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.altevel.naturapps.R;
import com.altevel.naturapps.businessLayer.WebServiceAPI;
import com.altevel.naturapps.businessLayer.interfaces.IWebServicePhpAPIListener;
import com.altevel.naturapps.utils.Functions;
import com.altevel.naturapps.utils.TypefacesManager;

public abstract class WebViewNoBackActivity extends BaseActivity implements IWebServicePhpAPIListener{
	
	protected WebView mWebView;
	private Button mNaturappsTitle;
	private RelativeLayout mLoading;
	/**
	 * A subclass must set this before calling back(), since back() builds its intent from this
	 * class.
	 */
	protected Class mPreviousActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_activity);
		
		Typeface tf = TypefacesManager.get("fonts/AdventPro-Light.ttf");
		
		// NaturApps icon
		mNaturappsTitle = (Button) findViewById(R.id.naturapps_button_WVA);
		mNaturappsTitle.setTypeface(tf);
		mNaturappsTitle.setEnabled(false);
		
		mWebView = (WebView) findViewById(R.id.webview_WVA);

		Functions.selectCorrectWebviewFontSize(this, mWebView);

		mLoading = (RelativeLayout) findViewById(R.id.loading_WVA);
		// The overlay stays visible until onPageLoad hides it.
		showLoading(true);
	}

	@Override
	public void onBackPressed() {
		
		// The back button is blocked
	}

	@Override
	public void onPageLoad(WebServiceAPI webServiceAPI, WebView view, String url) {
		// runOnUiThread keeps the visibility change on the UI thread, whichever thread calls
		// onPageLoad.
		runOnUiThread(new Runnable() {			
			@Override
			public void run() {
				
				// Hide loading animation
				showLoading(false);
			}
		});
	}
	
	/**
	 * Return to the indicated activity.
	 */
	protected void back() {
		Intent intent = new Intent(this, mPreviousActivity);
		// With CLEAR_TOP, an instance of the target already in the task is brought forward and the
		// activities above it are cleared. finish() then removes this screen.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}
	
	/**
	 * Shows the visibility of the loading.
	 * @param showed True if showed
	 */
	protected void showLoading(boolean showed) {
		// INVISIBLE hides the overlay but keeps its layout space, unlike GONE.
		mLoading.setVisibility(showed ? View.VISIBLE : View.INVISIBLE);
	}
}
