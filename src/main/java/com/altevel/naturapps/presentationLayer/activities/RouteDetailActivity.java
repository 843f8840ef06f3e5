/*
 * Shows one route's details and lets the user buy, download, update or clear it, or share it on
 * social networks. onCreate reads a Route parcelable and a local-data flag from the intent extras,
 * fills the views, and picks the action button's state from the route's bought, downloaded and
 * updated flags. Unless the data is local, it then requests fresh detail from the web service.
 * Results come back through onRequestSuccess and onRequestFail, which run on the UI thread,
 * replace mRoute from DataManager and move the action button to its next state. The loading
 * overlay and mListButtonEnable block input while a request or file removal runs, and the
 * lifecycle methods forward their calls to the social managers.
 */
package com.altevel.naturapps.presentationLayer.activities;

import android.app.AlertDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altevel.naturapps.R;
import com.altevel.naturapps.businessLayer.WebServiceAPI;
import com.altevel.naturapps.businessLayer.interfaces.IWebServiceAPIListener;
import com.altevel.naturapps.businessLayer.webServices.BuyRoute;
import com.altevel.naturapps.businessLayer.webServices.DownloadRoute;
import com.altevel.naturapps.businessLayer.webServices.RouteDetail;
import com.altevel.naturapps.dataLayer.DataManager;
import com.altevel.naturapps.dataLayer.Image;
import com.altevel.naturapps.dataLayer.Route;
import com.altevel.naturapps.dataLayer.RouteInformation;
import com.altevel.naturapps.dataLayer.User;
import com.altevel.naturapps.error.NaturappsException;
import com.altevel.naturapps.presentationLayer.customComponents.routeDetail.RouteDetailDescription;
import com.altevel.naturapps.presentationLayer.customComponents.routeDetail.RouteDetailInteractiveMap;
import com.altevel.naturapps.presentationLayer.customComponents.routeDetail.RouteDetailLocalization;
import com.altevel.naturapps.presentationLayer.customComponents.routeDetail.RouteDetailOption;
import com.altevel.naturapps.thirdparties.openudid.OpenUDID_manager;
import com.altevel.naturapps.thirdparties.socialnetwork.FacebookManager;
import com.altevel.naturapps.thirdparties.socialnetwork.FacebookManager.IOnSessionChangeState;
import com.altevel.naturapps.thirdparties.socialnetwork.GooglePlusManager;
import com.altevel.naturapps.thirdparties.socialnetwork.GooglePlusManager.IOnConnected;
import com.altevel.naturapps.thirdparties.tapjoy.TapjoyManager;
import com.altevel.naturapps.utils.Functions;
import com.altevel.naturapps.utils.RouteFunctions;
import com.altevel.naturapps.utils.TypefacesManager;
import com.altevel.naturapps.utils.UserFunctions;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The Class RouteDetailActivity.
 */
public class RouteDetailActivity extends BaseActivity implements IWebServiceAPIListener {

	/** The Constant LOCAL_DATA_EXTRA. */
	public static final String LOCAL_DATA_EXTRA = "LOCAL_DATA_EXTRA";
	/** The Constant ROUTE_EXTRA. */
	public static final String ROUTE_EXTRA = "ROUTE_EXTRA";

	/** The Constant SLEEP_TIME. */
	private static final long SLEEP_TIME = 10;

	/** The m bitmap. */
	private Bitmap mBitmap;

	/** The m facebook button. */
	private Button mFacebookButton;

	/** The m facebook manager. */
	private FacebookManager mFacebookManager;

	/** The m google plus button. */
	private Button mGooglePlusButton;

	/** The m google plus manager. */
	private GooglePlusManager mGooglePlusManager;

	/** The m list button enable. */
	private boolean mListButtonEnable;

	/** The m loading. */
	private RelativeLayout mLoading;

	/** The m naturapps title. */
	private Button mNaturappsTitle;

	/** The m progress bar. */
	private ProgressBar mProgressBar;

	/** The m route. */
	private Route mRoute;

	/** The m route action button. */
	private Button mRouteActionButton;

	/** The m route image. */
	private ImageButton mRouteImage;

	/** The m route name. */
	private String mRouteName;

	/** The m share button. */
	private ImageButton mShareButton;

	/** The m share layout. */
	private RelativeLayout mShareLayout;

	/** The m twitter button. */
	private Button mTwitterButton;

	/**
	 * ROUTE_EXTRA must hold a Route parcelable, since mRoute is dereferenced straight away;
	 * LOCAL_DATA_EXTRA defaults to false, which makes the activity fetch fresh detail from the
	 * server.
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.route_detail_activity);

		Bundle extras = getIntent().getExtras();
		this.mRoute = extras.getParcelable(ROUTE_EXTRA);
		// When this is true, no routeDetail request is made and the loading overlay is hidden at
		// the end of onCreate.
		boolean isLocalData = extras.getBoolean(LOCAL_DATA_EXTRA, false);

		// The name is looked up in the information map under the current language, so the map
		// needs an entry for that language; the Twitter handler and the routeDetail success branch
		// repeat the same lookup.
		this.mRouteName = this.mRoute.getRouteInformationMap().get(DataManager.getSingleton().getLang()).getName();

		Typeface lightFont = TypefacesManager.get("fonts/AdventPro-Light.ttf");
		Typeface mediumFont = TypefacesManager.get("fonts/AdventPro-Medium.ttf");

		// Tapping the title returns to MainActivity; FLAG_ACTIVITY_CLEAR_TOP removes any
		// activities above an existing MainActivity in the task, and this one is finished as well.
		this.mNaturappsTitle = (Button) this.findViewById(R.id.naturapps_button_RDA);
		this.mNaturappsTitle.setTypeface(lightFont);
		this.mNaturappsTitle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				final Intent intent = new Intent(RouteDetailActivity.this, MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				RouteDetailActivity.this.startActivity(intent);
				RouteDetailActivity.this.finish();

			}
		});

		this.mFacebookButton = (Button) this.findViewById(R.id.button_facebook_RDA);
		this.mFacebookButton.setTypeface(mediumFont);
		this.mFacebookButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each share button first hides the share panel, without the slide-out animation
				// used elsewhere.
				RouteDetailActivity.this.mShareLayout.setVisibility(View.GONE);
				// The first format argument is empty here, while the Twitter button passes the
				// naturapps_twitter string in that position.
				final String text = RouteDetailActivity.this.getString(R.string.social_network_message, "", RouteDetailActivity.this.mRouteName);

				// With an open session the feed dialog is shown at once. Otherwise a one-shot
				// listener is registered before sign-in so the post happens when the session
				// opens, and the listener clears itself so later session changes do not post
				// again.
				if (RouteDetailActivity.this.mFacebookManager.isSessionOpened()) {
					RouteDetailActivity.this.mFacebookManager.showPublishFeedDialog(text);
				}
				else {

					RouteDetailActivity.this.mFacebookManager.setOnSessionChangeState(new IOnSessionChangeState() {

						@Override
						public void onSessionOpen() {

							RouteDetailActivity.this.mFacebookManager.showPublishFeedDialog(text);
							RouteDetailActivity.this.mFacebookManager.setOnSessionChangeState(null);
						}
					});

					RouteDetailActivity.this.mFacebookManager.singin();
				}

			}
		});

		this.mGooglePlusButton = (Button) this.findViewById(R.id.button_google_plus_RDA);
		this.mGooglePlusButton.setTypeface(mediumFont);
		this.mGooglePlusButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				RouteDetailActivity.this.mShareLayout.setVisibility(View.GONE);
				// This follows the Facebook pattern: post directly when connected, otherwise
				// register a listener and sign in. The listener is cleared on both success and
				// failure, so a failed connection leaves no pending post.
				if (RouteDetailActivity.this.mGooglePlusManager.isConnected()) {
					final String text = RouteDetailActivity.this.getString(R.string.social_network_message, "", RouteDetailActivity.this.mRouteName);
					RouteDetailActivity.this.mGooglePlusManager.postMessage(text);
				}
				else {

					RouteDetailActivity.this.mGooglePlusManager.setOnConnected(new IOnConnected() {

						@Override
						public void onConnected() {
							final String text = RouteDetailActivity.this.getString(R.string.social_network_message, "", RouteDetailActivity.this.mRouteName);
							RouteDetailActivity.this.mGooglePlusManager.postMessage(text);
							RouteDetailActivity.this.mGooglePlusManager.setOnConnected(null);
						}

						@Override
						public void onConnectionFailed() {
							RouteDetailActivity.this.mGooglePlusManager.setOnConnected(null);
						}
					});

					RouteDetailActivity.this.mGooglePlusManager.singIn();
				}
			}
		});

		this.mTwitterButton = (Button) this.findViewById(R.id.button_twitter_RDA);
		this.mTwitterButton.setTypeface(mediumFont);
		this.mTwitterButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				RouteDetailActivity.this.mShareLayout.setVisibility(View.GONE);
				final String routeName = RouteDetailActivity.this.mRoute.getRouteInformationMap().get(DataManager.getSingleton().getLang()).getName();
				final String text = RouteDetailActivity.this.getString(R.string.social_network_message, RouteDetailActivity.this.getString(R.string.naturapps_twitter), routeName);

				// initShareIntent returns false when no installed ACTION_SEND handler matches
				// "twitter"; only then is the in-app TwitterActivity started, with the message in
				// the "social_media_message" extra.
				if (!RouteDetailActivity.this.initShareIntent("twitter", text)) {

					final Intent intent = new Intent(RouteDetailActivity.this, TwitterActivity.class);
					intent.putExtra("social_media_message", text);
					RouteDetailActivity.this.startActivity(intent);

				}
			}
		});

		this.mShareLayout = (RelativeLayout) this.findViewById(R.id.share_social_media_layout_RDA);
		// Tapping the panel's background dismisses it with the slide-out animation, in the same
		// way as the back key in onBackPressed.
		this.mShareLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				RouteDetailActivity.this.mShareLayout.startAnimation(AnimationUtils.loadAnimation(RouteDetailActivity.this, R.anim.slide_out));
				RouteDetailActivity.this.mShareLayout.setVisibility(View.GONE);
			}
		});

		this.mShareButton = (ImageButton) this.findViewById(R.id.share_button_RDA);
		this.mShareButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The panel is made visible before its slide-up animation starts, while hiding
				// runs the animation first and then sets GONE.
				RouteDetailActivity.this.mShareLayout.setVisibility(View.VISIBLE);
				RouteDetailActivity.this.mShareLayout.startAnimation(AnimationUtils.loadAnimation(RouteDetailActivity.this, R.anim.slide_up));
			}
		});

		this.mRouteImage = (ImageButton) this.findViewById(R.id.route_image_RDA);

		// The first image is used as the header, so the image list must not be empty. A non-empty
		// local path is decoded from disc, otherwise the image is fetched from its URL; both
		// loaders work on their own thread and hand the bitmap to updateRouteImage.
		if (this.mRoute.getImageList().get(0).getPath() != null && this.mRoute.getImageList().get(0).getPath().length() > 0) {
			this.loadRouteImageFromDisc(this.mRoute.getImageList().get(0).getPath());
		}
		else {
			this.loadRouteImage(this.mRoute.getImageList().get(0).getUrl());
		}

		// The gallery receives the current mRoute, so it reflects whatever the last web service
		// response stored there.
		this.mRouteImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				final Intent intent = new Intent(RouteDetailActivity.this, GalleryActivity.class);
				intent.putExtra(ROUTE_EXTRA, RouteDetailActivity.this.mRoute);
				RouteDetailActivity.this.startActivity(intent);
			}
		});

		this.mRouteActionButton = (Button) this.findViewById(R.id.route_action_button_RDA);
		this.mRouteActionButton.setTypeface(mediumFont);
		// Not bought gives Buy; bought but not downloaded gives Download; bought and downloaded
		// gives Update when isUpdated() is true and Clear otherwise. Each setter replaces the
		// click listener as well as the text and background.
		if (this.mRoute.isBought()) {

			if (this.mRoute.isDownloaded()) {

				if (this.mRoute.isUpdated()) {

					this.setRouteActionButtonLikeUpdateRoute();
				}
				else {

					this.setRouteActionButtonLikeClearRoute();
				}
			}
			else {

				this.setRouteActionButtonLikeDownloadRoute();
			}
		}
		else {

			this.setRouteActionButtonLikeBuyRoute();
		}

		// Fills the labels from the data carried in the intent, so the screen is populated before
		// any server reply; it also builds the option list.
		this.updateRouteInfo();

		// The progress bar stays visible until updateRouteImage hides it, so it keeps spinning if
		// the bitmap comes back null.
		this.mProgressBar = (ProgressBar) this.findViewById(R.id.progressBar_RDA);
		this.mProgressBar.setVisibility(View.VISIBLE);

		this.mLoading = (RelativeLayout) this.findViewById(R.id.loading_RDA);
		// This must come after every view used by enableButtons has been looked up, since
		// showLoading disables them. From here until a response arrives, buttons and option rows
		// ignore input.
		this.showLoading(true);

		// A promoted route with a non-empty image URL opens PromotedRouteActivity above this
		// screen; it slides up while this screen stays still.
		if (this.mRoute.getRoutePromoted() != null && this.mRoute.getRoutePromoted().getImageUrl().length() > 0) {
			final Intent intent = new Intent(this, PromotedRouteActivity.class);
			intent.putExtra("ROUTE_PROMOTED", this.mRoute.getRoutePromoted());
			this.startActivity(intent);
			this.overridePendingTransition(R.anim.slide_in_up_anim, R.anim.nothing_anim);
		}

		// The managers are created after the click listeners that use them, which works because
		// those listeners only run after onCreate returns. The Facebook manager gets
		// savedInstanceState to match the onSaveInstanceState forward below.
		this.mGooglePlusManager = new GooglePlusManager(this);
		this.mFacebookManager = new FacebookManager(this, savedInstanceState);

		if (!isLocalData) {
			DataManager data = DataManager.getSingleton();

			// A user ID of Long.MIN_VALUE selects the request overload without the user ID;
			// buyRoute and downloadRoute use the same check.
			if (data.getUser().getUserID() != Long.MIN_VALUE) {

				// This activity is passed as the listener, so the result arrives in
				// onRequestSuccess or onRequestFail under the API name "routeDetail".
				new RouteDetail().request(OpenUDID_manager.getOpenUDID(), DataManager.getSingleton().getMasterID(), data.getUser().getUserID(), this.mRoute.getID(), data.getLang(), this);
			}
			else {

				new RouteDetail().request(OpenUDID_manager.getOpenUDID(), DataManager.getSingleton().getMasterID(), this.mRoute.getID(), data.getLang(), this);
			}
		}
		else {

			this.showLoading(false);
		}
	}

	/**
	 * Activity results go to both managers so each can complete its own sign-in flow.
	 */
	@Override
	protected void onActivityResult(int requestCode, int responseCode, Intent intent) {
		super.onActivityResult(requestCode, responseCode, intent);
		this.mGooglePlusManager.onActivityResult(requestCode, responseCode);
		this.mFacebookManager.onActivityResult(requestCode, responseCode, intent);
	}

	/**
	 * Google+ connects in onStart and disconnects in onStop, which matches the time the activity
	 * is visible.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		this.mGooglePlusManager.connect();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Facebook receives the onResume, onPause, onSaveInstanceState, onDestroy and
		// onActivityResult forwards, so its session keeps in step with the activity.
		this.mFacebookManager.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();

		this.mFacebookManager.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		this.mGooglePlusManager.disconnect();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// The bitmap is detached from the view before recycle(), because a view drawing a recycled
		// bitmap throws. mBitmap is then nulled so it cannot be recycled twice.
		this.mRouteImage.setImageBitmap(null);

		if (this.mBitmap != null) {
			this.mBitmap.recycle();
			this.mBitmap = null;
		}

		this.mFacebookManager.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open share panel; only when the panel is hidden does the inherited
		// back behaviour run.
		if (this.mShareLayout.getVisibility() == View.VISIBLE) {
			this.mShareLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_out));
			this.mShareLayout.setVisibility(View.GONE);
		}
		else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		this.mFacebookManager.onSaveInstanceState(outState);
	}

	@Override
	public void onRequestSuccess(final WebServiceAPI webServiceAPI) {

		// Callbacks may arrive off the UI thread, so all view work is posted to it.
		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {

				// The overlay is hidden for every API here; the routeDetail branch hides it again,
				// which has no further effect.
				RouteDetailActivity.this.showLoading(false);

				// The API name string selects the branch, and a name that matches none of the
				// three only hides the overlay.
				if (webServiceAPI.getApiName().compareTo("buyRoute") == 0) {

					// Pro users are not charged: their buy label shows 0 and no Tapjoy points are
					// spent.
					if (!DataManager.getSingleton().getUser().isPro()) {
						TapjoyManager.getSingleton().spendTapjoyPoints(RouteDetailActivity.this.mRoute.getPrice());
					}
					// mRoute is replaced by the bought map's entry for the same ID, so later calls
					// see the bought state. The option list is rebuilt because the interactive map
					// option appears only for bought routes.
					RouteDetailActivity.this.mRoute = DataManager.getSingleton().getBoughtRouteMap().get(RouteDetailActivity.this.mRoute.getID());
					RouteDetailActivity.this.setRouteActionButtonLikeDownloadRoute();
					RouteDetailActivity.this.updateOptionList();
				}
				else if (webServiceAPI.getApiName().compareTo("downloadRoute") == 0) {

					// After a download, the bought map's entry replaces mRoute and the button
					// offers Clear.
					RouteDetailActivity.this.mRoute = DataManager.getSingleton().getBoughtRouteMap().get(RouteDetailActivity.this.mRoute.getID());
					RouteDetailActivity.this.setRouteActionButtonLikeClearRoute();
				}
				else if (webServiceAPI.getApiName().compareTo("routeDetail") == 0) {

					// The detail is read as the first entry of the last search route list, so that
					// list must be non-empty here; the name, labels and options are then refreshed
					// from it.
					RouteDetailActivity.this.mRoute = DataManager.getSingleton().getLastSearchRouteList().get(0);
					RouteDetailActivity.this.mRouteName = RouteDetailActivity.this.mRoute.getRouteInformationMap().get(DataManager.getSingleton().getLang()).getName();
					RouteDetailActivity.this.updateRouteInfo();
					RouteDetailActivity.this.showLoading(false);
				}
			}
		});
	}

	@Override
	public void onRequestFail(final WebServiceAPI webServiceAPI, final NaturappsException naturappsException) {

		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {

				RouteDetailActivity.this.showLoading(false);

				// A DEVICE_NOT_BELONG_YOU error code takes priority over every API branch and logs
				// the user out to MainActivity.
				if (naturappsException.getErrorCode() == NaturappsException.DEVICE_NOT_BELONG_YOU)
					UserFunctions.logoutAndGoToMainActivity(RouteDetailActivity.this);
				else if (webServiceAPI.getApiName().compareTo("routeDetail") == 0) {

					// A failed routeDetail request leaves the screen, because its OK button calls
					// onBackPressed; if the share panel is open, that press only closes the panel.
					// JSON errors show the server's message, and any other type shows a generic
					// connection error.
					final AlertDialog.Builder dialog = new AlertDialog.Builder(RouteDetailActivity.this);
					switch (naturappsException.getErrorType()) {

						case NaturappsException.TYPE_JSON_ERROR: {
							dialog.setTitle(RouteDetailActivity.this.getString(R.string.error));
							dialog.setMessage(naturappsException.getErrorMessage());
							break;
						}

						default: {
							dialog.setTitle(RouteDetailActivity.this.getString(R.string.conection_error));
							dialog.setMessage(RouteDetailActivity.this.getString(R.string.conection_error_text));
							break;
						}
					}

					dialog.setPositiveButton(RouteDetailActivity.this.getString(R.string.ok), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							RouteDetailActivity.this.onBackPressed();
						}
					});

					dialog.show();
				}
				else {

					// A failed buy or download uses the same choice of message, but the dialog
					// only closes, so the route state and the button stay unchanged.
					final AlertDialog.Builder dialog = new AlertDialog.Builder(RouteDetailActivity.this);
					switch (naturappsException.getErrorType()) {

						case NaturappsException.TYPE_JSON_ERROR: {
							dialog.setTitle(RouteDetailActivity.this.getString(R.string.error));
							dialog.setMessage(naturappsException.getErrorMessage());
							break;
						}

						default: {
							dialog.setTitle(RouteDetailActivity.this.getString(R.string.conection_error));
							dialog.setMessage(RouteDetailActivity.this.getString(R.string.conection_error_text));
							break;
						}
					}

					dialog.setPositiveButton(RouteDetailActivity.this.getString(R.string.ok), null);

					dialog.show();
				}

			}
		});
	}

	/**
	 * Updates the views that show the route information.
	 */
	private void updateRouteInfo() {

		// Every label is read from mRoute, which is why this runs both in onCreate and after
		// routeDetail succeeds.
		final Typeface t = TypefacesManager.get("fonts/AdventPro-Regular.ttf");

		final TextView routeName = (TextView) this.findViewById(R.id.route_name_RDA);
		routeName.setText(this.mRoute.getRouteInformationMap().get(DataManager.getSingleton().getLang()).getName());
		routeName.setTypeface(t);

		final TextView kmText = (TextView) this.findViewById(R.id.km_text_RDA);
		// DecimalFormat "#.#" keeps at most one decimal and drops a trailing zero: 12.34 becomes
		// "12.3" and 5.0 becomes "5" before it goes into the km string.
		final String kmString = String.format(this.getResources().getString(R.string.km), new DecimalFormat("#.#").format(this.mRoute.getDistance()));
		kmText.setText(kmString);
		kmText.setTypeface(t);

		final TextView riseRateText = (TextView) this.findViewById(R.id.up_m_text_RDA);
		final String riseRateString = String.format(this.getResources().getString(R.string.m), String.valueOf(this.mRoute.getRiseRate()));
		riseRateText.setText(riseRateString);
		riseRateText.setTypeface(t);

		final TextView timeText = (TextView) this.findViewById(R.id.h_text_RDA);
		// The duration is split into hours and zero-padded minutes, so 135 gives 2 and 15 and is
		// shown as "2:15". Hours are reduced modulo 24.
		final int min = this.mRoute.getDuration() % 60;
		final int hours = (this.mRoute.getDuration() / 60) % 24;
		final String timeString = new StringBuilder(String.valueOf(hours)).append(":").append(String.format("%02d", min)).toString();
		timeText.setText(timeString);
		timeText.setTypeface(t);

		final TextView dropRateText = (TextView) this.findViewById(R.id.down_m_text_RDA);
		final String dropRateString = String.format(this.getResources().getString(R.string.m), String.valueOf(this.mRoute.getDropRate()));
		dropRateText.setText(dropRateString);
		dropRateText.setTypeface(t);

		final TextView difficultyText = (TextView) this.findViewById(R.id.difficulty_text_RDA);
		difficultyText.setTypeface(t);
		// A difficulty that matches none of the four constants leaves the text and icon as they
		// were.
		switch (this.mRoute.getDifficulty()) {
			case Route.ROUTE_DIFFICULTY_VERY_EASY:
				difficultyText.setText(R.string.very_easy_difficulty);
				difficultyText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.very_easy_route, 0, 0, 0);
				break;

			case Route.ROUTE_DIFFICULTY_EASY:
				difficultyText.setText(R.string.easy_difficulty);
				difficultyText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.easy_route, 0, 0, 0);
				break;

			case Route.ROUTE_DIFFICULTY_MEDIUM:
				difficultyText.setText(R.string.medium_difficulty);
				difficultyText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.medium_route, 0, 0, 0);
				break;

			case Route.ROUTE_DIFFICULTY_HARD:
				difficultyText.setText(R.string.hard_difficulty);
				difficultyText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.hard_route, 0, 0, 0);
				break;
		}

		final ImageView circularImage = (ImageView) this.findViewById(R.id.circular_image_RDA);
		final ImageView crossingImage = (ImageView) this.findViewById(R.id.crossing_image_RDA);
		final ImageView roundTripImage = (ImageView) this.findViewById(R.id.round_trip_image_RDA);

		// One of the three type icons is made visible. INVISIBLE rather than GONE keeps each
		// icon's space so the others do not shift, and an unknown type leaves all three unchanged.
		switch (this.mRoute.getType()) {
			case Route.ROUTE_TYPE_CIRCULAR:
				circularImage.setVisibility(View.VISIBLE);
				crossingImage.setVisibility(View.INVISIBLE);
				roundTripImage.setVisibility(View.INVISIBLE);
				break;

			case Route.ROUTE_TYPE_ROUND_TRIP:
				circularImage.setVisibility(View.INVISIBLE);
				crossingImage.setVisibility(View.INVISIBLE);
				roundTripImage.setVisibility(View.VISIBLE);
				break;

			case Route.ROUTE_TYPE_CROSSING:
				circularImage.setVisibility(View.INVISIBLE);
				crossingImage.setVisibility(View.VISIBLE);
				roundTripImage.setVisibility(View.INVISIBLE);
				break;
		}

		// Familiar. Set both ways: the search list's copy has no affinities and the server's detail
		// comes after it.
		this.findViewById(R.id.family_image_RDA).setVisibility(this.mRoute.isAffinityFamily() ? View.VISIBLE : View.INVISIBLE);

		// Cicloturista
		this.findViewById(R.id.bike_image_RDA).setVisibility(this.mRoute.isAffinityCycletourist() ? View.VISIBLE : View.INVISIBLE);

		this.updateOptionList();
	}

	/**
	 * Show loading.
	 * 
	 * @param show
	 *            the show
	 */
	private void showLoading(boolean show) {
		// The overlay and the buttons' enabled state move together, so each showLoading(true)
		// needs a showLoading(false) on every exit path, or the screen stays blocked.
		this.mLoading.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
		this.enableButtons(!show);
	}

	/**
	 * Enable buttons.
	 * 
	 * @param enable
	 *            the enable
	 */
	private void enableButtons(boolean enable) {
		this.mNaturappsTitle.setEnabled(enable);
		this.mRouteImage.setEnabled(enable);
		this.mShareButton.setEnabled(enable);
		this.mRouteActionButton.setEnabled(enable);
		// Option rows are inflated views that enableButtons cannot reach, so their click handlers
		// check this flag instead.
		this.mListButtonEnable = enable;
	}

	/**
	 * Load route image.
	 * 
	 * @param url
	 *            the url
	 */
	private void loadRouteImage(final String url) {
		// Decoding runs off the UI thread. The loop polls every SLEEP_TIME (10 ms) until layout
		// gives the view a size, because the bitmap is requested scaled to that width and height.
		new Thread(new Runnable() {
			@Override
			public void run() {

				// Wait to know the image's width and height
				while (RouteDetailActivity.this.mRouteImage.getWidth() <= 0 || RouteDetailActivity.this.mRouteImage.getHeight() <= 0) {
					try {
						Thread.sleep(SLEEP_TIME);
					}
					catch (final InterruptedException e) {
						e.printStackTrace();
					}
				}

				// A null result is dropped, which leaves the progress bar showing and no image
				// set.
				final Bitmap bm = Functions.getImageBitmap(url, 0, RouteDetailActivity.this.mRouteImage.getWidth(), RouteDetailActivity.this.mRouteImage.getHeight());
				if (bm != null) {
					RouteDetailActivity.this.updateRouteImage(bm);
				}
			}
		}).start();
	}

	/**
	 * Load route image from disc.
	 * 
	 * @param path
	 *            the path
	 */
	private void loadRouteImageFromDisc(final String path) {
		new Thread(new Runnable() {
			@Override
			public void run() {

				// Wait to know the image's width and height
				while (RouteDetailActivity.this.mRouteImage.getWidth() <= 0 || RouteDetailActivity.this.mRouteImage.getHeight() <= 0) {
					try {
						Thread.sleep(SLEEP_TIME);
					}
					catch (final InterruptedException e) {
						e.printStackTrace();
					}
				}

				// This works like loadRouteImage but reads the file at path instead of a URL.
				final Bitmap bm = Functions.getImageBitmapFromDisc(path, RouteDetailActivity.this.mRouteImage.getWidth(), RouteDetailActivity.this.mRouteImage.getHeight());
				if (bm != null) {
					RouteDetailActivity.this.updateRouteImage(bm);
				}
			}
		}).start();
	}

	/**
	 * Update route image.
	 * 
	 * @param bm
	 *            the bm
	 */
	private void updateRouteImage(final Bitmap bm) {
		// The bitmap is kept in mBitmap so onDestroy can recycle it; hiding the progress bar and
		// setting the image have to happen on the UI thread.
		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {

				RouteDetailActivity.this.mBitmap = bm;
				RouteDetailActivity.this.mProgressBar.setVisibility(View.INVISIBLE);
				RouteDetailActivity.this.mRouteImage.setImageBitmap(bm);
			}
		});
	}

	/**
	 * Load options.
	 * 
	 * @param options
	 *            the options
	 * @param optionsLayout
	 *            the options layout
	 */
	private void loadOptions(ArrayList<RouteDetailOption> options, LinearLayout optionsLayout) {

		final Typeface t = TypefacesManager.get("fonts/AdventPro-SemiBold.ttf");
		final LayoutInflater layoutInflater = (LayoutInflater) this.getSystemService(Service.LAYOUT_INFLATER_SERVICE);

		// Rows are cleared first, so repeated calls from updateRouteInfo and onRequestSuccess do
		// not stack duplicates.
		optionsLayout.removeAllViews();
		for (final RouteDetailOption option : options) {

			// Inflating with a null root ignores the layout_ attributes on the row's root, so
			// addView applies the LinearLayout's default parameters.
			final View view = layoutInflater.inflate(R.layout.route_detail_row, null);
			final TextView textView = (TextView) view.findViewById(R.id.option_text_RDR);
			textView.setTypeface(t);

			textView.setText(option.getName());

			// The option reads mRoute when it is clicked, not when the row was built, so it always
			// sees the latest route.
			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// Is 'RouteDetailActivity' busy?
					if (RouteDetailActivity.this.mListButtonEnable)
						option.onClick(RouteDetailActivity.this.mRoute);

				}
			});

			optionsLayout.addView(view);
		}
	}

	/**
	 * Sets the buy route action button.
	 */
	private void setRouteActionButtonLikeBuyRoute() {
		String buyText;
		// Pro users see a price of 0, while others see the route's price, which buyRoute checks
		// against their Tapjoy points.
		if (DataManager.getSingleton().getUser().isPro())
			buyText = String.format(this.getResources().getString(R.string.buy_route), "0");
		else
			buyText = String.format(this.getResources().getString(R.string.buy_route), String.valueOf(this.mRoute.getPrice()));

		this.mRouteActionButton.setText(buyText);
		this.mRouteActionButton.setBackgroundResource(R.drawable.buy_route_detail_activity);
		this.mRouteActionButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				RouteDetailActivity.this.buyRoute();
			}
		});
	}

	/**
	 * Buy the route
	 */
	private void buyRoute() {

		final User user = DataManager.getSingleton().getUser();
		// A non-pro user needs at least the route's price in points. For example, price 30 with 25
		// points shows the no_points dialog and sends nothing, whereas pro users always go ahead.
		if (!user.isPro() && !(user.getTapjoyPoints() >= this.mRoute.getPrice())) {

			final AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setTitle(this.getString(R.string.ups));
			dialog.setMessage(this.getString(R.string.no_points));
			dialog.setPositiveButton(this.getString(R.string.ok), null);
			dialog.show();
		}
		else {
			this.showLoading(true);

			DataManager data = DataManager.getSingleton();

			if (data.getUser().getUserID() != Long.MIN_VALUE) {

				// The current point balance is sent with the request; points are deducted locally
				// only after success, in onRequestSuccess.
				new BuyRoute().request(OpenUDID_manager.getOpenUDID(), DataManager.getSingleton().getMasterID(), data.getUser().getUserID(), this.mRoute.getID(), data.getUser()
						.getTapjoyPoints(), data.getLang(), this);
			}
			else {

				new BuyRoute().request(OpenUDID_manager.getOpenUDID(), DataManager.getSingleton().getMasterID(), this.mRoute.getID(), data.getUser().getTapjoyPoints(), data.getLang(), this);
			}
		}
	}

	/**
	 * Sets the download route action button.
	 */
	private void setRouteActionButtonLikeDownloadRoute() {
		this.mRouteActionButton.setText(R.string.download_route);
		this.mRouteActionButton.setBackgroundResource(R.drawable.download_route_detail_activity);
		this.mRouteActionButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				RouteDetailActivity.this.downloadRoute();
			}
		});
	}

	/**
	 * Download the route
	 */
	private void downloadRoute() {
		// The overlay stays up until the downloadRoute response arrives; when updateRoute calls
		// this, the overlay is already showing.
		this.showLoading(true);

		DataManager data = DataManager.getSingleton();

		// As in buyRoute, Long.MIN_VALUE picks the overload without the user ID.
		if (data.getUser().getUserID() == Long.MIN_VALUE)
			new DownloadRoute().request(OpenUDID_manager.getOpenUDID(), DataManager.getSingleton().getMasterID(), this.mRoute.getID(), data.getLang(), this);
		else
			new DownloadRoute().request(OpenUDID_manager.getOpenUDID(), DataManager.getSingleton().getMasterID(), data.getUser().getUserID(), this.mRoute.getID(), data.getLang(), this);
	}

	/**
	 * Sets the clear route.
	 */
	private void setRouteActionButtonLikeClearRoute() {

		this.mRouteActionButton.setText(R.string.clear_route);
		this.mRouteActionButton.setBackgroundResource(R.drawable.clear_button_route_detail_activity);
		this.mRouteActionButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing asks for confirmation: only OK calls clearRoute, and Cancel does
				// nothing.
				final AlertDialog.Builder dialog = new AlertDialog.Builder(RouteDetailActivity.this);
				dialog.setTitle(RouteDetailActivity.this.getString(R.string.confirm));
				dialog.setMessage(RouteDetailActivity.this.getString(R.string.confirm_clear_message));
				dialog.setPositiveButton(RouteDetailActivity.this.getString(R.string.ok), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						RouteDetailActivity.this.clearRoute();
					}
				});

				dialog.setNegativeButton(RouteDetailActivity.this.getString(R.string.cancel), null);
				dialog.show();
			}
		});
	}

	/**
	 * Clear route.
	 */
	private void clearRoute() {
		// Removal runs on a background thread, and every view change after it is posted back to
		// the UI thread.
		this.showLoading(true);
		new Thread(new Runnable() {

			@Override
			public void run() {

				try {
					RouteFunctions.removeRoute(RouteDetailActivity.this.mRoute);
					RouteDetailActivity.this.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// The route stays in the bought map after removal, so its entry
							// replaces mRoute and the button returns to Download.
							RouteDetailActivity.this.mRoute = DataManager.getSingleton().getBoughtRouteMap().get(RouteDetailActivity.this.mRoute.getID());
							RouteDetailActivity.this.setRouteActionButtonLikeDownloadRoute();
							RouteDetailActivity.this.showLoading(false);
						}
					});
				}
				catch (final NaturappsException e) {
					RouteDetailActivity.this.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// On failure the error message is shown, the overlay is hidden and the
							// button keeps its Clear action.
							final AlertDialog.Builder dialog = new AlertDialog.Builder(RouteDetailActivity.this);
							dialog.setTitle(RouteDetailActivity.this.getString(R.string.error));
							dialog.setMessage(e.getErrorMessage());
							dialog.setPositiveButton(RouteDetailActivity.this.getString(R.string.ok), null);
							dialog.show();
							RouteDetailActivity.this.showLoading(false);
						}
					});

				}
			}
		}).start();
	}

	/**
	 * Sets the update route action button.
	 */
	private void setRouteActionButtonLikeUpdateRoute() {
		this.mRouteActionButton.setText(R.string.update_route);
		this.mRouteActionButton.setBackgroundResource(R.drawable.update_route_detail_activity);
		this.mRouteActionButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				RouteDetailActivity.this.updateRoute();
			}
		});
	}

	/**
	 * Update route.
	 */
	private void updateRoute() {
		// An update is a removal followed by a download. The overlay stays up across both steps,
		// because downloadRoute shows it again and only its web service result hides it.
		this.showLoading(true);

		new Thread(new Runnable() {

			@Override
			public void run() {

				// Remove the route
				try {
					RouteFunctions.removeRoute(RouteDetailActivity.this.mRoute);
					// Download the route
					RouteDetailActivity.this.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// downloadRoute is run on the UI thread because it changes views
							// through showLoading.
							RouteDetailActivity.this.downloadRoute();
						}
					});
				}
				catch (final NaturappsException e) {

					// Show error mean
					RouteDetailActivity.this.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// If removal fails, no download is attempted and the button still
							// offers Update.
							final AlertDialog.Builder dialog = new AlertDialog.Builder(RouteDetailActivity.this);
							dialog.setTitle(RouteDetailActivity.this.getString(R.string.error));
							dialog.setMessage(e.getErrorMessage());
							dialog.setPositiveButton(RouteDetailActivity.this.getString(R.string.ok), null);
							dialog.show();
							RouteDetailActivity.this.showLoading(false);
						}
					});
				}
			}
		}).start();

	}

	/**
	 * Update option list.
	 */
	private void updateOptionList() {
		// Get references
		final LinearLayout optionsLayout = (LinearLayout) this.findViewById(R.id.options_list_RDA);
		// Create options to load

		final ArrayList<RouteDetailOption> options = new ArrayList<RouteDetailOption>();

		// The interactive map is listed only for bought routes; localization and description are
		// always added, in that order.
		if (this.mRoute.isBought())
			options.add(new RouteDetailInteractiveMap(this));

		options.add(new RouteDetailLocalization(this));
		options.add(new RouteDetailDescription(this));

		this.loadOptions(options, optionsLayout);
	}

	/**
	 * Inits the share intent.
	 * 
	 * @param packageName
	 *            the package name
	 * @param text
	 *            the text
	 * @return true, if successful
	 */
	private boolean initShareIntent(final String packageName, final String text) {
		// Returns true only when a matching ACTION_SEND activity was found and the chooser was
		// launched.
		boolean result = false;
		boolean found = false;

		final Intent share = new Intent(android.content.Intent.ACTION_SEND);
		share.setType("text/plain");

		// gets the list of intents that can be loaded.
		final List<ResolveInfo> resInfo = this.getPackageManager().queryIntentActivities(share, 0);
		// An empty query result, or no match within it, returns false so the caller can fall back
		// to TwitterActivity.
		if (!resInfo.isEmpty()) {

			for (final ResolveInfo info : resInfo) {

				// A match is an activity whose lowercased package name or class name contains
				// packageName. The first match in query order wins and fixes the share intent to
				// its package.
				if (info.activityInfo.packageName.toLowerCase().contains(packageName) || info.activityInfo.name.toLowerCase(Locale.ENGLISH).contains(packageName)) {

					share.putExtra(Intent.EXTRA_TEXT, text);
					share.setPackage(info.activityInfo.packageName);
					found = true;
					break;
				}
			}
			if (!found)
				return result;

			// Because setPackage was called, the chooser lists only that package's matching
			// activities.
			this.startActivity(Intent.createChooser(share, "Select"));
			result = true;
		}
		return result;
	}
}
