/*
 * Base screen holding a web view, a loading overlay and a title button that returns to
 * MainActivity. Subclasses such as TextWebViewActivity fill mWebView after calling this onCreate.
 * The overlay is shown at creation and hidden only when onPageLoad is called back, which posts the
 * change to the UI thread. shouldOverrideUrlLoading answers false for every URL.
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

public class WebViewActivity extends BaseActivity implements IWebServicePhpAPIListener {
	
	private Button mNaturappsTitle;
	
	/**
	 * Protected so subclasses can pass it to their requests; it exists only once this onCreate has
	 * run.
	 */
	protected WebView mWebView;
	private RelativeLayout mLoading;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_activity);
		
		Typeface lightFont = TypefacesManager.get("fonts/AdventPro-Light.ttf");
		
		mNaturappsTitle = (Button)findViewById(R.id.naturapps_button_WVA);
		mNaturappsTitle.setTypeface(lightFont);
		mNaturappsTitle.setOnClickListener(new View.OnClickListener() {				
			public void onClick(View view) {
				Intent intent = new Intent(WebViewActivity.this, MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		});
		
		mWebView = (WebView)findViewById(R.id.webview_WVA);
        // The font size is adjusted before any subclass loads content into the view.
        Functions.selectCorrectWebviewFontSize(this, mWebView);       		
		
		mLoading = (RelativeLayout)findViewById(R.id.loading_WVA);
		// Stays visible until onPageLoad; meanwhile the title button is disabled.
		showLoading(true);
	}
	
	public boolean shouldOverrideUrlLoading(WebServiceAPI webServiceAPI, WebView view, String url) {
       return false;
    }
	
	public void onPageLoad(WebServiceAPI webServiceAPI, WebView view, String url) {
		runOnUiThread(new Runnable() { 
			public void run() {  
                showLoading(false);      
	    	}
		});
    }
	
	private void showLoading(boolean showed) {
		// Se muestra u oculta el loading.
		mLoading.setVisibility((showed) ? View.VISIBLE : View.INVISIBLE);
		// The title button is the only control disabled while loading.
		enableButtons(!showed);
	}
	
	private void enableButtons(boolean enabled) {		
		mNaturappsTitle.setEnabled(enabled);
	}
}
