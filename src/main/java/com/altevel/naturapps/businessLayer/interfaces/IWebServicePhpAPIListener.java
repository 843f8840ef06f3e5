/*
 * Receives WebView events for a WebServiceAPI page: a finished page load, and a boolean choice
 * about overriding a URL load.
 */
package com.altevel.naturapps.businessLayer.interfaces;

import android.webkit.WebView;

import com.altevel.naturapps.businessLayer.WebServiceAPI;

public interface IWebServicePhpAPIListener {
	public void onPageLoad(WebServiceAPI webService, WebView view, String url);
	public boolean shouldOverrideUrlLoading(WebServiceAPI webService, WebView view, String url);
}
