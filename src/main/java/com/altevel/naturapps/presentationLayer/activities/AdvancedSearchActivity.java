/*
 * Lets the user pick route filters with toggle buttons, sends them as one advanced route search,
 * and opens the route list when the request succeeds. onCreate binds the views and fonts and wires
 * the search button. A click shows the loading layer, turns the checked toggles into
 * comma-separated filter strings, reads the stored location, user and language from the
 * DataManager singleton, and passes this activity as the listener. The result comes back through
 * onRequestSuccess or onRequestFail, and both hand their work to the UI thread. showLoading
 * switches the overlay and the enabled state of every control together, so a second search cannot
 * start while one is pending.
 */
package com.altevel.naturapps.presentationLayer.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altevel.naturapps.R;
import com.altevel.naturapps.businessLayer.WebServiceAPI;
import com.altevel.naturapps.businessLayer.interfaces.IWebServiceAPIListener;
import com.altevel.naturapps.businessLayer.webServices.SearchRoutesLT;
import com.altevel.naturapps.dataLayer.DataManager;
import com.altevel.naturapps.dataLayer.Route;
import com.altevel.naturapps.error.NaturappsException;
import com.altevel.naturapps.presentationLayer.customComponents.CustomToggleButton;
import com.altevel.naturapps.thirdparties.openudid.OpenUDID_manager;
import com.altevel.naturapps.utils.TypefacesManager;
import com.altevel.naturapps.utils.UserFunctions;

/**
 * This Activity is for Search Routes with or without filter data
 * 
 *
 */
public class AdvancedSearchActivity extends BaseActivity implements IWebServiceAPIListener {
	
	//Buttons difficulty
	private CustomToggleButton mVveryEasyBT;
	private CustomToggleButton mEasyBT;
	private CustomToggleButton mMediumBT;
	private CustomToggleButton mHardBT;
	
	//Buttons proximity
	private CustomToggleButton mLessThan5BT;
	private CustomToggleButton mBetween5and15BT;
	private CustomToggleButton mMoreThan15BT;
	
	//Route type
	private CustomToggleButton mCircularBT;
	private CustomToggleButton mRoundTripBT;
	private CustomToggleButton mCrossingBT;
	
	//Other
	private CustomToggleButton mFamilyBT;
	private CustomToggleButton mBikeBT;
	
	/**
	 * Starts the search. It is disabled while the loading layer is shown.
	 */
	private ImageButton mSearchBT;
	
	/**
	 * Overlay shown while a search is pending. It must be found before the first showLoading call,
	 * which comes at the end of onCreate.
	 */
	private RelativeLayout mLoading;
	private Button mNaturappsTitle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.advanced_search_activity);
		
		//Typefaces
        Typeface tfBold = TypefacesManager.get("fonts/AdventPro-SemiBold.ttf");
        Typeface tfLight = TypefacesManager.get("fonts/AdventPro-Light.ttf");
		
        //NATURAPPS button
		mNaturappsTitle = (Button) findViewById(R.id.naturapps_button_ASA);
        mNaturappsTitle.setTypeface(tfLight);
        mNaturappsTitle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(AdvancedSearchActivity.this, MainActivity.class);
				// Clears any activities above an existing MainActivity in the task, and finish()
				// also removes this screen, so the title acts as a jump home.
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				finish();
			}
		});
        
        //Title
        TextView title = (TextView) findViewById(R.id.advanced_search_text_ASA);
        title.setTypeface(tfBold);
        
        //Difficulty buttons
        TextView veryEasy = (TextView) findViewById(R.id.very_easy_text_ASA);
        veryEasy.setTypeface(tfBold);
        TextView easy = (TextView) findViewById(R.id.easy_text_ASA);
        easy.setTypeface(tfBold);
        TextView medium = (TextView) findViewById(R.id.medium_text_ASA);
        medium.setTypeface(tfBold);
        TextView hard = (TextView) findViewById(R.id.hard_text_ASA);
        hard.setTypeface(tfBold);
        mVveryEasyBT = (CustomToggleButton) findViewById(R.id.very_easy_button_ASA);
        mEasyBT = (CustomToggleButton) findViewById(R.id.easy_button_ASA);
        mMediumBT = (CustomToggleButton) findViewById(R.id.medium_button_ASA);
        mHardBT = (CustomToggleButton) findViewById(R.id.hard_button_ASA);
        
        //Proximity buttons
        TextView lessThan5 = (TextView) findViewById(R.id.less_than_5km_text_ASA);
        lessThan5.setTypeface(tfBold);
        TextView between5and15 = (TextView) findViewById(R.id.between_5_and_15km_text_ASA);
        between5and15.setTypeface(tfBold);
        TextView moreThan15 = (TextView) findViewById(R.id.more_than_15km_ASA);
        moreThan15.setTypeface(tfBold);
        mLessThan5BT = (CustomToggleButton) findViewById(R.id.less_than_5km_button_ASA);
        mBetween5and15BT = (CustomToggleButton) findViewById(R.id.between_5_and_15km_button_ASA);
        mMoreThan15BT = (CustomToggleButton) findViewById(R.id.more_than_15km_button_ASA);
        
        //Route type buttons
        TextView circular = (TextView) findViewById(R.id.circular_text_ASA);
        circular.setTypeface(tfBold);
        TextView roundTrip = (TextView) findViewById(R.id.round_trip_text_ASA);
        roundTrip.setTypeface(tfBold);
        TextView crossing = (TextView) findViewById(R.id.crossing_text_ASA);
        crossing.setTypeface(tfBold);
        mCircularBT = (CustomToggleButton) findViewById(R.id.circular_button_ASA);
        mRoundTripBT = (CustomToggleButton) findViewById(R.id.round_trip_button_ASA);
        mCrossingBT = (CustomToggleButton) findViewById(R.id.crossing_button_ASA);
        
        //other buts
        TextView family = (TextView) findViewById(R.id.family_text_ASA);
        family.setTypeface(tfBold);
        TextView bike = (TextView) findViewById(R.id.bike_text_ASA);
        bike.setTypeface(tfBold);
        mFamilyBT = (CustomToggleButton) findViewById(R.id.family_button_ASA);
        mBikeBT = (CustomToggleButton) findViewById(R.id.bike_button_ASA);
        
        //Search button
        mSearchBT = (ImageButton) findViewById(R.id.search_button_ASA);
        mSearchBT.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				showLoading(true);
				
				//Filter parameters
				String difficulty = "";
				
				// Each checked difficulty appends a comma plus its Route code. With only easy and
				// hard checked, the string becomes a comma, the easy code, a comma and the hard
				// code. The replaceFirst below drops the first comma, so the codes end up joined
				// by single commas. With nothing checked, an empty string is sent.
				if(mVveryEasyBT.isChecked()){
					difficulty += "," + String.valueOf(Route.ROUTE_DIFFICULTY_VERY_EASY);
				}
				difficulty += mEasyBT.isChecked() ? "," + String.valueOf(Route.ROUTE_DIFFICULTY_EASY) : "";
				difficulty += mMediumBT.isChecked() ? "," + String.valueOf(Route.ROUTE_DIFFICULTY_MEDIUM) : "";
				difficulty += mHardBT.isChecked() ? "," + String.valueOf(Route.ROUTE_DIFFICULTY_HARD) : "";
				// replaceFirst takes a regex, but a lone comma matches literally, so only the
				// leading separator goes.
				difficulty = difficulty.replaceFirst(",", "");
				
				// Proximity and route type follow the same append-then-strip pattern and are empty
				// when none of their toggles is checked.
				String proximity = "";
				proximity += mLessThan5BT.isChecked() ? "," + String.valueOf(Route.ROUTE_PROXIMITY_LESS_THAN_5_KM) : "";
				proximity += mBetween5and15BT.isChecked() ? "," + String.valueOf(Route.ROUTE_PROXIMITY_BETWEEN_5_AND_15_KM) : "";
				proximity += mMoreThan15BT.isChecked() ? "," + String.valueOf(Route.ROUTE_PROXIMITY_MORE_THAN_15_KM) : "";
				proximity = proximity.replaceFirst(",", "");
				
				String type = "";
				type += mCircularBT.isChecked() ? "," + String.valueOf(Route.ROUTE_TYPE_CIRCULAR) : "";
				type += mRoundTripBT.isChecked() ? "," + String.valueOf(Route.ROUTE_TYPE_ROUND_TRIP) : "";
				type += mCrossingBT.isChecked() ? "," + String.valueOf(Route.ROUTE_TYPE_CROSSING) : "";
				type = type.replaceFirst(",", "");
				
				DataManager dm = DataManager.getSingleton();
				
				// Double.MIN_NORMAL is sent for both coordinates when DataManager holds no user
				// location.
				double lat = Double.MIN_NORMAL;
				double lon = Double.MIN_NORMAL;
				if (dm.getUserLocation() != null) {
					lat = dm.getUserLocation().getLatitude();
					lon = dm.getUserLocation().getLongitude();
				}
				
				//Sends request
				SearchRoutesLT routes = new SearchRoutesLT();
				// The stored user is dereferenced without a check, so a user must be present
				// before a search. Family and bike go as plain booleans rather than in a code
				// list.
				routes.requestAdvancedSearch(OpenUDID_manager.getOpenUDID(), DataManager.getSingleton().getMasterID(),
						dm.getUser().getUserID(), difficulty, proximity, type, 
						mFamilyBT.isChecked(), mBikeBT.isChecked(), lat, lon, dm.getLang(), AdvancedSearchActivity.this);
				
			}
		});
        
        mLoading = (RelativeLayout) findViewById(R.id.loading_ASA);
        // Starts with the overlay hidden and all controls enabled.
        showLoading(false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// onRequestSuccess leaves the loading layer up while RouteListActivity opens. Hiding it
		// here restores the controls when the user comes back.
		showLoading(false);
	}

	//IWebService interface methods
	@Override
	public void onRequestSuccess(WebServiceAPI webServiceAPI) {
		// Moves to the UI thread, so the activity starts there whatever thread reports the result.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(AdvancedSearchActivity.this,
						RouteListActivity.class);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onRequestFail(WebServiceAPI webServiceAPI,
			final NaturappsException exception) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showLoading(false);
				
				// getErrorType groups codes. 500, BAD_URL, NOT_CONNECTED_TO_INTERNET and
				// NETWORK_CONNECTION_LOST are server errors. RESPONSE_JSON_IS_NOT_COMPATIBLE,
				// CANNOT_PARSE_RESPONSE and DATA_BASE_ERROR reach the default branch. Every other
				// code, including the 1xx parameter codes, counts as a JSON error.
				switch (exception.getErrorType()) {
	
				case NaturappsException.TYPE_SERVER_ERROR:
					showAlert(
							AdvancedSearchActivity.this
									.getString(R.string.conection_error),
									AdvancedSearchActivity.this
									.getString(R.string.conection_error_text));
					break;
				case NaturappsException.TYPE_JSON_ERROR:
					// Code 113 means the device does not belong to this user, so the session is
					// dropped and the app goes to the main screen instead of showing the server
					// message.
					if(exception.getErrorCode() == NaturappsException.DEVICE_NOT_BELONG_YOU){
						UserFunctions.logoutAndGoToMainActivity(AdvancedSearchActivity.this);
					}else {
						showAlert(
								AdvancedSearchActivity.this
										.getString(R.string.error),
										exception.getErrorMessage());
					}
					break;
				// Generic and not-compatible errors get the same connection alert as server
				// errors.
				default:
					showAlert(
							AdvancedSearchActivity.this
									.getString(R.string.conection_error),
									AdvancedSearchActivity.this
									.getString(R.string.conection_error_text));
					break;
				}
			}
		});
	}
	
	/**
	 * Shows or hides the loading layout
	 * @param showed
	 */
	private void showLoading(boolean showed){
		// INVISIBLE keeps the overlay's layout space when it is hidden.
		mLoading.setVisibility(showed ? View.VISIBLE : View.INVISIBLE);
		enableViews(!showed);
	}
	
	/**
	 * Enables or disables all views;
	 * @param enabled boolean
	 */
	private void enableViews(boolean enabled){
		// Lists every interactive control. A toggle added to the layout must also be added here,
		// or it stays usable during a search.
		mNaturappsTitle.setEnabled(enabled);
		
		mVveryEasyBT.setEnabled(enabled);
		mEasyBT.setEnabled(enabled);
		mMediumBT.setEnabled(enabled);
		mHardBT. setEnabled(enabled);
		
		mLessThan5BT.setEnabled(enabled);
		mBetween5and15BT.setEnabled(enabled);
		mMoreThan15BT.setEnabled(enabled);
		
		mCircularBT.setEnabled(enabled);
		mRoundTripBT.setEnabled(enabled);
		mCrossingBT.setEnabled(enabled);
		
		mFamilyBT.setEnabled(enabled);
		mBikeBT.setEnabled(enabled);
		
		mSearchBT.setEnabled(enabled);	
	}
	
	/**
	 * Shows an alert when there is an error.
	 * @param title {@link String}
	 * @param message {@link String}
	 */
	private void showAlert(String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(message);
		// A null listener means OK only dismisses the dialog.
		builder.setPositiveButton(this.getString(R.string.ok), null);
		builder.show();
	}
}
