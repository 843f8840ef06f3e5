/*
 * Opens the user-data editing page from the Edite web service in the inherited WebView, and closes
 * itself once the page navigates to the exit URL.
 */
package com.altevel.naturapps.presentationLayer.activities;

import android.os.Bundle;
import android.webkit.WebView;

import com.altevel.naturapps.businessLayer.WebServiceAPI;
import com.altevel.naturapps.businessLayer.webServices.Edite;
import com.altevel.naturapps.dataLayer.DataManager;
import com.altevel.naturapps.thirdparties.openudid.OpenUDID_manager;

public class EditeUserDataActivity extends WebViewNoBackActivity {

    private static final String EXIT_URL = "naturapps://modifyusername/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Define la clase padre
        mPreviousActivity = ProfileLoggedActivity.class;
        //Se crea la llamada web
        DataManager data = DataManager.getSingleton();
        // The request gets the device ID, master ID, current user ID and language, loads into
        // mWebView, and uses this activity for its callbacks.
        new Edite().request(OpenUDID_manager.getOpenUDID(), DataManager.getSingleton().getMasterID(), data.getUser().getUserID(), data.getLang(), mWebView, this);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebServiceAPI webServiceAPI, WebView view, String url) {
        // This is a contains check, so the exit URL matches even with a trailing path or query.
        // Returning true marks it handled, and every other URL returns false.
        if(url.contains(EXIT_URL)) {
            //Salimos de la actividad, hemos terminado
            back();
            return true;
        }
        return false;
    }

}
