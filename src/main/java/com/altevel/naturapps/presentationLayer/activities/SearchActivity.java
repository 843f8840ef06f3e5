/*
 * Offers three route searches (by typed text, by nearby location and by map) plus a link to
 * advanced search, all sent through SearchRoutesLT with the device, master and user identifiers
 * from DataManager. Each search button records which search it started in mSearchType, shows the
 * loading overlay (which also disables every control) and passes this activity as the listener.
 * Both callbacks post their work with runOnUiThread. On success, text and proximity searches open
 * RouteListActivity and the map search opens MapSearchActivity. On failure, the overlay is hidden
 * and an alert is shown or the user is logged out, and onResume hides the overlay again when the
 * user comes back.
 */
package com.altevel.naturapps.presentationLayer.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altevel.naturapps.R;
import com.altevel.naturapps.businessLayer.WebServiceAPI;
import com.altevel.naturapps.businessLayer.interfaces.IWebServiceAPIListener;
import com.altevel.naturapps.businessLayer.webServices.SearchRoutesLT;
import com.altevel.naturapps.dataLayer.DataManager;
import com.altevel.naturapps.error.NaturappsException;
import com.altevel.naturapps.thirdparties.openudid.OpenUDID_manager;
import com.altevel.naturapps.utils.Functions;
import com.altevel.naturapps.utils.TypefacesManager;
import com.altevel.naturapps.utils.UserFunctions;

public class SearchActivity extends BaseActivity implements IWebServiceAPIListener {
	
	/**
	 * Values for mSearchType; the success callback reads it to choose the result screen, so each
	 * button sets it before sending its request.
	 */
	private static final int CLOSE_SEARCH = 0;
	private static final int MAP_SEARCH = 1;
	private static final int TEXT_SEARCH = 2;
	
	private Button mNaturappsTitle;
	
	private EditText mSearch;
	private ImageButton mSearchBT;
	private Button mCloseBT;
	private Button mMapBT;
	private Button mAdvancesSearchBT;
	
	/**
	 * Overlay shown while a request runs; showLoading toggles it together with the enabled state
	 * of every control.
	 */
	private RelativeLayout mLoading;
	
	/**
	 * Only one value is held; while the overlay shows, all buttons are disabled, so a second
	 * search cannot overwrite it before the first answers.
	 */
	private int mSearchType;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_activity);		
		Typeface semiBoldFont = TypefacesManager.get("fonts/AdventPro-SemiBold.ttf");
		Typeface lightFont = TypefacesManager.get("fonts/AdventPro-Light.ttf");
		Typeface mediumFont = TypefacesManager.get("fonts/AdventPro-Medium.ttf");
		
		mNaturappsTitle = (Button)findViewById(R.id.naturapps_button_SA);
		mNaturappsTitle.setTypeface(lightFont);
		mNaturappsTitle.setOnClickListener(new View.OnClickListener() {				
			public void onClick(View view) {
				Intent intent = new Intent(SearchActivity.this, MainActivity.class);
				// CLEAR_TOP returns to an existing MainActivity and removes the activities above
				// it, and finish then drops this one as well.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		});
		
		TextView searchText = (TextView)findViewById(R.id.search_text_SA);
		searchText.setTypeface(mediumFont);
		
		mSearch = (EditText)findViewById(R.id.search_SA);
		mSearch.setTypeface(semiBoldFont);
		mSearchBT = (ImageButton)findViewById(R.id.search_button_SA);
		mSearchBT.setOnClickListener(new View.OnClickListener() {		
			public void onClick(View v) {
				Functions.hideKeyboard(SearchActivity.this);
				// Empty text sends nothing and shows an alert instead.
				if (mSearch.getText().toString().length() > 0) {
					showLoading(true);
					
					DataManager data = DataManager.getSingleton();
					
					// When the user location is unknown, both coordinates are sent as
					// Double.MIN_NORMAL.
					double latitude = Double.MIN_NORMAL;
					double longitud = Double.MIN_NORMAL;
					if (data.getUserLocation() != null) {
						latitude = data.getUserLocation().getLatitude();
						longitud = data.getUserLocation().getLongitude();
					}
					
					mSearchType = TEXT_SEARCH;
					SearchRoutesLT requestSearchLT = new SearchRoutesLT();
					requestSearchLT.requestSearchByKey(OpenUDID_manager.getOpenUDID(), DataManager.getSingleton().getMasterID(), data.getUser().getUserID(), mSearch.getText().toString(), latitude, longitud, data.getLang(), SearchActivity.this);	
					
				} else {
					showAlert(getString(R.string.conection_error), getString(R.string.empty_edit_text));
				}		
			}
		});
		
		mCloseBT = (Button)findViewById(R.id.close_button_SA);
		mCloseBT.setTypeface(semiBoldFont);
		mCloseBT.setOnClickListener(new View.OnClickListener() {		
			public void onClick(View v) {
				DataManager data = DataManager.getSingleton();
				// A proximity search needs a real position; without one a no-GPS alert is shown
				// and no request is sent.
				if (data.getUserLocation() != null) {
					showLoading(true);
			    	
					double latitud = data.getUserLocation().getLatitude();
					double longitud = data.getUserLocation().getLongitude();
			    	
					mSearchType = CLOSE_SEARCH;
					SearchRoutesLT requestSearchLT = new SearchRoutesLT();
					requestSearchLT.requestSearchByProximity(OpenUDID_manager.getOpenUDID(), DataManager.getSingleton().getMasterID(), data.getUser().getUserID(), latitud, longitud, data.getLang(), SearchActivity.this);					
				} else {
					showAlert(getString(R.string.no_gps), getString(R.string.no_gps_message));	
				}				
			}
		});
		
		mMapBT = (Button)findViewById(R.id.map_button_SA);
		mMapBT.setTypeface(semiBoldFont);
		mMapBT.setOnClickListener(new View.OnClickListener() {		
			public void onClick(View v) {
				DataManager data = DataManager.getSingleton();
				showLoading(true);
				
				mSearchType = MAP_SEARCH;
				SearchRoutesLT requestSearchLT = new SearchRoutesLT();
				// The map search reuses the proximity request without checking the location and
				// passes Double.MIN_VALUE for both coordinates instead of the user position.
				requestSearchLT.requestSearchByProximity(OpenUDID_manager.getOpenUDID(), DataManager.getSingleton().getMasterID(), data.getUser().getUserID(), Double.MIN_VALUE, Double.MIN_VALUE, data.getLang(), SearchActivity.this);
			}
		});
		
		mAdvancesSearchBT = (Button)findViewById(R.id.advanced_search_button_SA);
		mAdvancesSearchBT.setTypeface(semiBoldFont);
		mAdvancesSearchBT.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				Intent intent = new Intent(SearchActivity.this, AdvancedSearchActivity.class);
				startActivity(intent);
			}
		});
		
		mLoading = (RelativeLayout)findViewById(R.id.loading_SA);
		// Starts hidden, which also enables all controls.
		showLoading(false);
	}
	
	@Override
	protected void onResume() {
		super.onResume();	
		
		// Success does not hide the overlay, so the results screen opens while it still shows;
		// hiding it here on return re-enables the controls.
		showLoading(false);
	}
	
	@Override
	public void onRequestSuccess(WebServiceAPI webServiceAPI) {
		runOnUiThread(new Runnable() { 
			public void run() {  	 	
				// Text and proximity searches both lead to the route list; only the map search
				// opens MapSearchActivity, with the route-search type extra. Any other value
				// starts nothing.
				switch (mSearchType) {
				case CLOSE_SEARCH:
				case TEXT_SEARCH:
					Intent intentList = new Intent(SearchActivity.this, RouteListActivity.class);
					startActivity(intentList);
					break;
				case MAP_SEARCH:
					Intent intentMap = new Intent(SearchActivity.this, MapSearchActivity.class);
					intentMap.putExtra(MapSearchActivity.TYPE_MAP_EXTRA, MapSearchActivity.TYPE_SEARCH_ROUTES);
					startActivity(intentMap);	
					break;
				}
	    	}
		});
	}
	
	@Override
	public void onRequestFail(WebServiceAPI webServiceAPI, final NaturappsException naturappsException) {
		runOnUiThread(new Runnable() { 
			public void run() {
				// The overlay is hidden first so the controls are usable again after the alert.
				showLoading(false);
				
				switch (naturappsException.getErrorType()) {				
				case NaturappsException.TYPE_JSON_ERROR:
					// A JSON error with code DEVICE_NOT_BELONG_YOU logs the user out and returns
					// to the main screen; other JSON errors show the server's message, and every
					// other error type shows a generic connection alert.
					if (naturappsException.getErrorCode() == NaturappsException.DEVICE_NOT_BELONG_YOU) {
						UserFunctions.logoutAndGoToMainActivity(SearchActivity.this);
					} else {
						showAlert(getString(R.string.error), naturappsException.getErrorMessage());
					}
					break;
				default:
					showAlert(getString(R.string.conection_error), getString(R.string.conection_error_text));
					break;			
				}
			}
	    });
	}
	
	private void showLoading(boolean showed) {
		// Se muestra u oculta el loading.
		mLoading.setVisibility((showed) ? View.VISIBLE : View.INVISIBLE);		
		// Controls are disabled exactly while the overlay is visible.
		enableViews(!showed);
	}
	
	private void enableViews(boolean enabled) {		
		mNaturappsTitle.setEnabled(enabled);
		
		mSearch.setEnabled(enabled);
		mSearchBT.setEnabled(enabled);
		
		mCloseBT.setEnabled(enabled);
		mMapBT.setEnabled(enabled);
		mAdvancesSearchBT.setEnabled(enabled);
	}
	
	private void showAlert(String title, String error) {
		// Single OK button with no listener, so tapping it only dismisses the dialog.
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(title);
		dialog.setMessage(error);
		dialog.setPositiveButton(getString(R.string.ok), null); 
		dialog.show();
	}	
}
