/*
 * Shows one route's name and HTML description in the language DataManager reports, taken from the
 * Route parcelable passed in the launching intent. A home button returns to MainActivity. A map
 * button either opens RouteMapActivity for the same route or, when the caller passes false for the
 * start-activity extra, goes back; the map button is hidden for routes that are not downloaded.
 */
package com.altevel.naturapps.presentationLayer.activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.altevel.naturapps.R;
import com.altevel.naturapps.dataLayer.DataManager;
import com.altevel.naturapps.dataLayer.Route;
import com.altevel.naturapps.dataLayer.RouteInformation;
import com.altevel.naturapps.utils.Functions;
import com.altevel.naturapps.utils.TypefacesManager;

public class DescriptionActivity extends BaseActivity {

    public static final String ROUTE_EXTRA = "ROUTE_EXTRA";
    /**
     * The key string differs from the constant's name, so callers should pass this constant rather
     * than typing the key.
     */
    public static final String NEEDS_START_ACTIVITY_EXTRA = "NEEDS_START_SCENE_EXTRA";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.description_activity);

        //Obtenemos parametros extra
        Bundle extras = getIntent().getExtras();
        final Route route = extras.getParcelable(ROUTE_EXTRA);
        // Defaults to true when the extra is absent, so the map button starts RouteMapActivity
        // unless the caller passes false.
        final boolean needsStartActivity = extras.getBoolean(NEEDS_START_ACTIVITY_EXTRA, true);
        //Obtenemos la fuentes
        Typeface lightFont = TypefacesManager.get("fonts/AdventPro-Light.ttf");
        Typeface mediumFont = TypefacesManager.get("fonts/AdventPro-Medium.ttf");
        //Obtenemos la referencia al boton y le asignamos la fuente, propiedades...
        Button naturappsBT = (Button) findViewById(R.id.naturapps_button_DA);
        naturappsBT.setTypeface(lightFont);
        naturappsBT.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent mainActivity = new Intent(DescriptionActivity.this, MainActivity.class);
                // CLEAR_TOP removes any activities above an existing MainActivity in the task, and
                // finish() also closes this screen.
                mainActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                DescriptionActivity.this.startActivity(mainActivity);
                DescriptionActivity.this.finish();
            }
        });
        ImageButton mapBT = (ImageButton) findViewById(R.id.map_button_DA);
        mapBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When false, the map button pops back with onBackPressed instead of stacking
                // another RouteMapActivity.
                if (needsStartActivity) {
                    Intent routeMap = new Intent(DescriptionActivity.this, RouteMapActivity.class);
                    routeMap.putExtra(ROUTE_EXTRA, route);
                    DescriptionActivity.this.startActivity(routeMap);
                } else {
                    onBackPressed();
                }
            }
        });
        if (!route.isDownloaded()) {
            // INVISIBLE rather than GONE keeps the button's space in the layout.
            mapBT.setVisibility(View.INVISIBLE);
        }
        TextView routeNameMap = (TextView) findViewById(R.id.route_name_text_DA);
        routeNameMap.setTypeface(mediumFont);
        // The name and the description both come from the route's information entry for the
        // current language, so the map must hold an entry for that language key.
        routeNameMap.setText(route.getRouteInformationMap().get(DataManager.getSingleton().getLang()).getName());
        WebView webView = (WebView) findViewById(R.id.webView_DA);
        String text = route.getRouteInformationMap().get(DataManager.getSingleton().getLang()).getDescription();
        // The description is treated as HTML and decoded as UTF-8. Functions then adjusts the font
        // size for this WebView.
        webView.loadDataWithBaseURL(null, text, "text/html", "UTF-8", null);
        Functions.selectCorrectWebviewFontSize(this, webView);
    }

}
