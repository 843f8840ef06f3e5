/*
 * Runs a page-based request inside a WebView: postUrl installs a WebViewClient that forwards
 * page-finished and navigation callbacks to the listener, then posts the form-encoded pairs to
 * SERVER_URL plus the API name so the server's page renders in that view.
 */
package com.altevel.naturapps.businessLayer;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.altevel.naturapps.businessLayer.interfaces.IWebServicePhpAPIListener;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Request to a page service: the fields are posted into a WebView, which shows the server's page.
 * The listener hears each finished page and each navigation the page starts.
 */
public abstract class WebServicePhpAPI extends WebServiceAPI {

	public WebServicePhpAPI(String apiName) {
		super(apiName);
	}

	/**
	 * Posts the pairs form-encoded (UTF-8) to SERVER_URL + API name in the WebView.
	 */
	protected void postUrl(WebView webView, List<NameValuePair> pairs, final IWebServicePhpAPIListener listener) {
		// The client is set before posting so the first page's events reach the listener; it
		// replaces any client the WebView already had.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				listener.onPageLoad(WebServicePhpAPI.this, view, url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// The listener's answer decides navigation: returning true keeps the WebView from
				// loading the url itself.
				return listener.shouldOverrideUrlLoading(WebServicePhpAPI.this, view, url);
			}
		});

		StringBuilder body = new StringBuilder();
		try {
			for (NameValuePair pair : pairs) {
				appendFormField(body, pair.getName(), pair.getValue());
			}
			webView.postUrl(SERVER_URL + getApiName(), body.toString().getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported.
			throw new IllegalStateException(e);
		}
	}
}
