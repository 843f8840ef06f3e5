package com.altevel.naturapps.presentationLayer.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.altevel.naturapps.R;
import com.altevel.naturapps.businessLayer.WebServiceAPI;
import com.altevel.naturapps.businessLayer.interfaces.IWebServiceAPIListener;
import com.altevel.naturapps.businessLayer.webServices.BuyRoute;
import com.altevel.naturapps.businessLayer.webServices.Init;
import com.altevel.naturapps.businessLayer.webServices.ProRegistration;
import com.altevel.naturapps.dataBaseLayer.NaturappsDBHelper;
import com.altevel.naturapps.dataLayer.DataManager;
import com.altevel.naturapps.dataLayer.Route;
import com.altevel.naturapps.error.NaturappsException;
import com.altevel.naturapps.thirdparties.openudid.OpenUDID_manager;
import com.altevel.naturapps.utils.IdentifiersManager;
import com.altevel.naturapps.utils.TypefacesManager;
import com.altevel.naturapps.utils.UserFunctions;
import com.altevel.naturapps.utils.comparators.DistanceCarToRouteComparator;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Home screen. The buttons stay disabled while loading is shown. Routes stored on the device are
 * loaded first and then init is sent. Bought routes waiting in DataManager are downloaded one at a
 * time. After that the user can be offered route updates, and a pending PRO registration is
 * resent.
 */
public class MainActivity extends BaseActivity implements
		IWebServiceAPIListener {

	/** Number of maximum retries before aborting */
	private static final int NUM_RETRIES = 3;

	/** Facebook button */
	private ImageButton mFacebookBT;

	/** Twitter button */
	private ImageButton mTwitterBT;

	/** Google+ button */
	private ImageButton mGoogleBT;

	/** My Routes button */
	private Button mMyRoutesBT;

	/** Search button */
	private Button mSearchBT;

	/** My profile button */
	private Button mMyProfileBT;

	/** Loading object */
	private RelativeLayout mLoading;

	/** Whether there are routes to update */
	private boolean mThereAreRoutesToUpdate = false;

	/** Number of actual retries */
	private int mNumRetry = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main_activity);

		Typeface tf;

		// --------------------------------------------
		// Objects creation
		// --------------------------------------------
		tf = TypefacesManager
				.get("fonts/AdventPro-SemiBold.ttf");

		mFacebookBT = (ImageButton) findViewById(R.id.facebook_button_MA);
		mFacebookBT.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// -------------------------------------------
				// Try to access by the facebook app, else by
				// the browser
				// -------------------------------------------

				try {

					// Check if intent is available (App Facebook is installed
					// on that device
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri
							.parse("fb://profile/100000000000000"));
					// If no installed app handles the fb: scheme, startActivity throws
					// ActivityNotFoundException and the catch opens the web page instead.
					startActivity(browserIntent);

				} catch (Exception e) {
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri
							.parse("http://www.facebook.com/pages/ExampleOutdoors/100000000000000"));
					startActivity(browserIntent);
				}
			}
		});

		mTwitterBT = (ImageButton) findViewById(R.id.twitter_button_MA);
		mTwitterBT.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// -------------------------------------------
				// Try to access by the twitter app, else by
				// the browser
				// -------------------------------------------
				try {

					// Check if intent is available (App Twitter is installed
					// on that device
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri
							.parse("twitter://user?screen_name=exampleoutdoors"));
					// Same fallback as Facebook: without an app for the twitter: scheme, the
					// browser URL is used.
					startActivity(browserIntent);

				} catch (Exception e) {
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri
							.parse("http://www.twitter.com/exampleoutdoors"));
					startActivity(browserIntent);
				}
			}
		});

		mGoogleBT = (ImageButton) findViewById(R.id.google_button_MA);
		mGoogleBT.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// -------------------------------------------
				// Show the Google+ in the browser
				// -------------------------------------------
				Intent browserIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("http://plus.google.com/100000000000000000000/posts"));
				startActivity(browserIntent);
			}
		});

		mMyRoutesBT = (Button) findViewById(R.id.my_routes_button_MA);
		mMyRoutesBT.setTypeface(tf);
		mMyRoutesBT.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				goToMyRoutes();
			}
		});

		mSearchBT = (Button) findViewById(R.id.search_button_MA);
		mSearchBT.setTypeface(tf);
		mSearchBT.setOnClickListener(new OnClickListener() {

			@SuppressWarnings({ "rawtypes", "unchecked" })
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(MainActivity.this,
						SearchActivity.class);

				startActivity(intent);
			}
		});

		mMyProfileBT = (Button) findViewById(R.id.my_profile_button_MA);
		mMyProfileBT.setTypeface(tf);
		mMyProfileBT.setOnClickListener(new OnClickListener() {

			@SuppressWarnings({ "rawtypes", "unchecked" })
			@Override
			public void onClick(View v) {
				// -------------------------------------------
				// If the user is logged then go to Profile
				// Logged activity, else go to Profile
				// No logged activity.
				// -------------------------------------------
				if (DataManager.getSingleton().getUser().isLogged()) {
					Intent intent = new Intent(MainActivity.this,
							ProfileLoggedActivity.class);

					startActivity(intent);
				} else {
					Intent intent = new Intent(MainActivity.this,
							ProfileNoLoggedActivity.class);

					startActivity(intent);
				}

			}
		});

		// When called on the UI thread, showLoading runs its runnable at once, so mLoading must be
		// found before the next call.
		mLoading = (RelativeLayout) findViewById(R.id.loading_MA);

		// Show loading until init finish
		showLoading(true);

		// --------------------------------------------
		// Init
		// --------------------------------------------

		// Load the routes stored in the device and send the init
		// from a background thread
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The database read runs off the UI thread. Stored routes are marked bought and
				// added to DataManager before init is sent, so the bought map is filled when the
				// server answers.
				DataManager data = DataManager.getSingleton();
				ArrayList<Route> myRoutes = NaturappsDBHelper.getSingleton()
						.requestRoutesInDeviceForLanguage(data.getLang());

				for (Route route : myRoutes) {
					route.setBought(true);
					DataManager.getSingleton().addBoughtRoute(route);
				}

				// Init is sent only after all local routes have been added.
				init();
			}
		}).start();
	}

	@Override
	protected void onDestroy() {
		// This runs on every destroy, rotation included, and writes to the private preferences
		// file "NATURAPPS-DATA".
		super.onDestroy();

		// ----------------------------------------
		// Save DataManager data
		// ----------------------------------------
		DataManager.getSingleton().saveData(
				getSharedPreferences("NATURAPPS-DATA", MODE_PRIVATE));
	}

	@Override
	public void onRequestSuccess(WebServiceAPI webServiceAPI) {
		// The request is identified by its API name. UI work in this method goes only through
		// showLoading and checkRoutesUpdated, which post to the UI thread, so this callback does
		// not depend on the caller's thread.
		if (webServiceAPI.getApiName().compareTo("init") == 0) {
			// --------------------------------------------------
			// Check if there are some routes to update
			// --------------------------------------------------
			mThereAreRoutesToUpdate = ((Init) webServiceAPI)
					.areThereRoutesToUpdate();

			// --------------------------------------------------
			// Download all the routes bought
			// --------------------------------------------------
			if (DataManager.getSingleton().getRoutesToDownloadList() != null
					&& !DataManager.getSingleton().getRoutesToDownloadList()
							.isEmpty()) {

				// Loading stays visible until the last route in the list is downloaded or the user
				// skips the rest.
				downloadRoutesBought();

			} else {
				showLoading(false);
				checkRoutesUpdated();
			}

			// --------------------------------------------------
			// We verify if the user is PRO
			// --------------------------------------------------
			if (((Init) webServiceAPI).isPro()) {
				// The PRO check runs whether or not downloads were started.
				DataManager.getSingleton().getUser().setPro(true);
			} else {
				// ------------------------------------------
				// If the user is still in process of
				// becoming PRO, send the PRO registration
				// again.
				// ------------------------------------------
				if (DataManager.getSingleton().getUser().isProInProcess()) {
					initProRegistation();
				}
			}

		} else if (webServiceAPI.getApiName().compareTo("buyRoute") == 0) {
			// --------------------------------------------------
			// Remove the routeID correctly download
			// --------------------------------------------------
			DataManager.getSingleton().getRoutesToDownloadList().remove(0);

			// The head of the list is always the route just requested, because
			// downloadRoutesBought reads get(0). Removing it moves on to the next one, so only one
			// buyRoute request is in flight at a time.
			if (!DataManager.getSingleton().getRoutesToDownloadList().isEmpty()) {
				downloadRoutesBought();
			} else {
				showLoading(false);
				checkRoutesUpdated();
			}
		}
	}

	@Override
	public void onRequestFail(final WebServiceAPI webServiceAPI,
			final NaturappsException naturappsException) {
		
		// This may be called off the UI thread. The dialogs and logout below are posted to it.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// ------------------------------------------
				// If there is a problem with the Session
				// id, make a logout and then a init again
				// ------------------------------------------
				if (naturappsException.getErrorCode() == NaturappsException.DEVICE_NOT_BELONG_YOU) {
					
					// Loading stays visible. After logout the user ID is no longer set, so init is
					// resent without one.
					UserFunctions.logout(MainActivity.this);
					init();
					
				} else if (webServiceAPI.getApiName().compareTo("init") == 0) {
					showLoading(false);

					AlertDialog.Builder dialog = new AlertDialog.Builder(
							MainActivity.this);
					// Error type 0 carries a message from the server and shows it as is. Any other
					// type gets the generic connection text.
					switch (naturappsException.getErrorType()) {
					case NaturappsException.TYPE_JSON_ERROR:
						dialog.setTitle(getString(R.string.error));
						dialog.setMessage(naturappsException.getErrorMessage());
						break;
					default:
						dialog.setTitle(getString(R.string.conection_error));
						dialog.setMessage(getString(R.string.init_conection_error_text));
						break;
					}

					dialog.setPositiveButton(getString(R.string.ok), null);

					dialog.show();
				} else if (webServiceAPI.getApiName().compareTo("buyRoute") == 0) {
					// --------------------------------------------------
					// Show the error and stop loading
					// --------------------------------------------------
					showLoading(false);

					AlertDialog.Builder dialog = new AlertDialog.Builder(
							MainActivity.this);

					dialog.setTitle(getString(R.string.error));
					dialog.setMessage(getString(R.string.updating_error));
					dialog.setPositiveButton(getString(R.string.retry),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// ------------------------------------------
									// Retry request
									// ------------------------------------------
									showLoading(true);
									// The failed route was never removed, so this retries the same
									// head of the list.
									downloadRoutesBought();

								}
							});

					dialog.setNegativeButton(getString(R.string.skip),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// This drops every remaining route, not only the one that
									// failed.
									DataManager.getSingleton()
											.getRoutesToDownloadList().clear();
									checkRoutesUpdated();
								}
							});

					dialog.show();
				} else if(webServiceAPI.getApiName().compareTo("proRegistration") == 0){
					// mNumRetry is never reset here. That allows at most 3 resends per activity
					// instance, so 4 attempts in all.
					if (mNumRetry < NUM_RETRIES) {
						mNumRetry++;
						initProRegistation();
					}
				}
			}
		});
	}

	/**
	 * Method to show and hide the loading view
	 * 
	 * @param showed
	 *            If is true show loading, else hide
	 */
	private void showLoading(final boolean showed) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// INVISIBLE keeps the view's space in the layout.
				mLoading.setVisibility(showed ? View.VISIBLE : View.INVISIBLE);
				// ----------------------------------------
				// If show true disable the buttons else
				// enable the buttons
				// ----------------------------------------
				enableButtons(!showed);
			}
		});
	}

	/**
	 * Method to enable or disable the buttons
	 * 
	 * @param enabled
	 *            If is true buttons enabled, else disabled
	 */
	private void enableButtons(boolean enabled) {
		// The social buttons are included too, so nothing can be launched while loading.
		mFacebookBT.setEnabled(enabled);
		mTwitterBT.setEnabled(enabled);
		mGoogleBT.setEnabled(enabled);
		mMyRoutesBT.setEnabled(enabled);
		mSearchBT.setEnabled(enabled);
		mMyProfileBT.setEnabled(enabled);
	}

	/**
	 * Send a Init to the server
	 */
	private void init() {
		// ---------------------------------------------
		// Send a init
		// ---------------------------------------------
		DataManager data = DataManager.getSingleton();
		
		// ----------------------------
		// If the user is logged.
		// ----------------------------
		if (data.getUser().getUserID() != Long.MIN_VALUE) {
			// Long.MIN_VALUE marks that no user is logged in. In that case the overload without a
			// user ID is used.
			new Init().request(OpenUDID_manager.getOpenUDID(),
					IdentifiersManager.getSingleton().getAdvertisingID(),
					IdentifiersManager.getSingleton().getAndroidID(), data
							.getUser().getUserID(), data.getUser()
							.getTapjoyPoints(), data.getLang(), this);
		} else {
			new Init().request(OpenUDID_manager.getOpenUDID(),
					IdentifiersManager.getSingleton().getAdvertisingID(),
					IdentifiersManager.getSingleton().getAndroidID(), data
							.getUser().getTapjoyPoints(), data.getLang(), this);
		}
	}

	/**
	 * Donwload the first route in the 'routesToDonwloadList` in DataManager.
	 */
	private void downloadRoutesBought() {
		// ---------------------------------------------
		// Send buyRoute to download route data
		// ---------------------------------------------
		DataManager data = DataManager.getSingleton();
		// The list must not be empty, otherwise get(0) throws IndexOutOfBoundsException. The
		// element is unboxed from Long.
		long id = data.getRoutesToDownloadList().get(0);
		
		if (data.getUser().getUserID() != Long.MIN_VALUE) {
			new BuyRoute().request(OpenUDID_manager.getOpenUDID(), 
					DataManager.getSingleton().getMasterID(), 
					data.getUser().getUserID(), id, 
					data.getUser().getTapjoyPoints(), data.getLang(),
					MainActivity.this);
		} else {
			new BuyRoute().request(OpenUDID_manager.getOpenUDID(), 
					DataManager.getSingleton().getMasterID(), id, 
					data.getUser().getTapjoyPoints(), data.getLang(),
					MainActivity.this);
		}
	}

	private void checkRoutesUpdated() {
		// This is reached after downloads end, after they are skipped, or straight from init when
		// nothing was pending. It does nothing unless init flagged updates.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (mThereAreRoutesToUpdate) {
					AlertDialog.Builder dialog = new AlertDialog.Builder(
							MainActivity.this);

					dialog.setTitle(getString(R.string.notice));
					dialog.setMessage(getString(R.string.routes_update));
					dialog.setPositiveButton(getString(R.string.update),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									goToMyRoutes();

								}
							});

					dialog.setNegativeButton(getString(R.string.skip_update),
							null);

					dialog.show();
				}
			}
		});
	}

	/**
	 * This method go to My Routes
	 */
	private void goToMyRoutes() {
		// --------------------------------------------
		// Get my routes, sort the routes by distance
		// and go to activity.
		// --------------------------------------------
		ArrayList<Route> myRoutes = new ArrayList<Route>(DataManager
				.getSingleton().getBoughtRouteMap().values());
		// The map values are copied into a new list, so sorting leaves the map untouched. The
		// sorted copy becomes the last search list before the list screen opens.
		Collections.sort(myRoutes, new DistanceCarToRouteComparator());

		DataManager.getSingleton().setLastSearchRouteList(myRoutes);
		Intent intent = new Intent(this, RouteListActivity.class);
		startActivity(intent);
	}
	
	/**
	 * Send a request to complete the user PRO registration
	 */
	private void initProRegistation() {
		// ---------------------------------------------
		// Send proRegistration
		// ---------------------------------------------
		DataManager data = DataManager.getSingleton();
		
		// ----------------------------
		// If the user isn't logged
		// ----------------------------
		if (data.getUser().getUserID() == Long.MIN_VALUE){
			// The test is the reverse of init(): the not-logged branch comes first here.
			new ProRegistration().request(OpenUDID_manager.getOpenUDID(), 
					DataManager.getSingleton().getMasterID(),
					data.getLang(), this);
		} else {
			new ProRegistration().request(OpenUDID_manager.getOpenUDID(), 
					DataManager.getSingleton().getMasterID(),
					data.getUser().getUserID(), data.getLang(), this);
		}
	}
	
}
