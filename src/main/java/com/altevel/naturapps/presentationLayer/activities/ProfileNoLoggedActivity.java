/*
 * Builds the profile screen shown when no account is signed in: after setting fonts it shows a
 * points label and links to points purchase, coupons, bought routes, account creation, login, help
 * and legal advice. The points label is filled in onCreate, again on every onResume, and whenever
 * TapjoyManager notifies this activity. Those notifications can only arrive between onResume and
 * onPause, where the observer is added and removed. Points, pro status and bought routes are all
 * read from the DataManager singleton at the moment each refresh or tap happens.
 */
package com.altevel.naturapps.presentationLayer.activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altevel.naturapps.R;
import com.altevel.naturapps.businessLayer.webServices.TextHelp;
import com.altevel.naturapps.dataLayer.DataManager;
import com.altevel.naturapps.dataLayer.Route;
import com.altevel.naturapps.presentationLayer.customComponents.PressedRelativeLayout;
import com.altevel.naturapps.thirdparties.tapjoy.TapjoyManager;
import com.altevel.naturapps.utils.TypefacesManager;
import com.altevel.naturapps.utils.comparators.DistanceCarToRouteComparator;
import com.altevel.naturapps.utils.keys.Keys;

import java.util.ArrayList;
import java.util.Collections;

public class ProfileNoLoggedActivity extends BaseActivity implements TapjoyManager.TapjoyObserver {

	private TextView mPointsText;
	
	@Override                                     
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.profile_no_logged_activity);
		
		// Carga de fuentes
		Typeface lightFont = TypefacesManager.get("fonts/AdventPro-Light.ttf");
		Typeface mediumFont = TypefacesManager.get("fonts/AdventPro-Medium.ttf");
		
		// Boton de NaturApps
    	Button naturappsBT = (Button)findViewById(R.id.naturapps_button_PA);
    	naturappsBT.setTypeface(lightFont);
    	naturappsBT.setOnClickListener(new View.OnClickListener() {				
			public void onClick(View v) {				
				// With FLAG_ACTIVITY_CLEAR_TOP an existing MainActivity is brought forward and the
				// activities above it in the task are closed; finish also drops this screen, so
				// the main screen is shown without a second copy being stacked.
				Intent intent = new Intent(ProfileNoLoggedActivity.this, MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		});
		
		// Usuario no identificado
    	TextView userNoLoggedText = (TextView)findViewById(R.id.user_no_logged_text_PA);
    	userNoLoggedText.setTypeface(mediumFont);
    	
		// Puntos
    	mPointsText = (TextView)findViewById(R.id.points_text_PA);
    	mPointsText.setTypeface(mediumFont);
    	// Must run after mPointsText is found above, because updatePoints writes straight into it.
    	updatePoints();
		
		// Conseguir puntos
		TextView getPointsText = (TextView)findViewById(R.id.get_points_text_PA);
		getPointsText.setTypeface(mediumFont);
		
		PressedRelativeLayout getPointsLayout;
		getPointsLayout = (PressedRelativeLayout)findViewById(R.id.get_points_row_PA);
		getPointsLayout.setOnClickListener(new View.OnClickListener() {				
			public void onClick(View v) {
				Intent intent = new Intent(ProfileNoLoggedActivity.this, InAppPurchaseActivity.class);
				startActivity(intent);
			}
		});
		
		// Cuponio
		TextView exchangeCouponText = (TextView)findViewById(R.id.exchange_coupon_text_PA);
		exchangeCouponText.setTypeface(mediumFont);
		
		PressedRelativeLayout exchangeCouponLayout;
		exchangeCouponLayout = (PressedRelativeLayout)findViewById(R.id.exchange_coupon_row_PA);
		exchangeCouponLayout.setOnClickListener(new View.OnClickListener() {				
			public void onClick(View v) {
				Intent intent = new Intent(ProfileNoLoggedActivity.this, ExchangeCouponActivity.class);
				startActivity(intent);
			}
		});
		
		// Mis rutas
		TextView myRoutesText = (TextView)findViewById(R.id.my_routes_text_PA);
		myRoutesText.setTypeface(mediumFont);
		
		PressedRelativeLayout myRoutesLayout;
		myRoutesLayout = (PressedRelativeLayout)findViewById(R.id.my_routes_row_PA);
		myRoutesLayout.setOnClickListener(new View.OnClickListener() {				
			public void onClick(View v) {
				// The bought route map's values are copied into a fresh list, so the sort below
				// leaves the map untouched; with no bought routes the list is empty.
				ArrayList<Route> myRoutes = new ArrayList<Route>(DataManager.getSingleton().getBoughtRouteMap().values());
				Collections.sort(myRoutes, new DistanceCarToRouteComparator());
				// The ordered list goes into DataManager as the last search list before
				// RouteListActivity starts.
				DataManager.getSingleton().setLastSearchRouteList(myRoutes);
				Intent intent = new Intent(ProfileNoLoggedActivity.this, RouteListActivity.class);
				startActivity(intent);
			}
		});
		
		// Crear cuenta de usuario
		TextView createAccountText = (TextView)findViewById(R.id.create_account_text_PA);
		createAccountText.setTypeface(mediumFont);
		
		PressedRelativeLayout createAccountLayout;
		createAccountLayout = (PressedRelativeLayout)findViewById(R.id.create_account_row_PA);
		createAccountLayout.setOnClickListener(new View.OnClickListener() {				
			public void onClick(View v) {
				startActivity(new Intent(ProfileNoLoggedActivity.this, CreateUserActivity.class));
			}
		});
		
		// Acceder a mi cuenta
		TextView accessAccountText = (TextView)findViewById(R.id.access_my_account_text_PA);
		accessAccountText.setTypeface(mediumFont);
		
		PressedRelativeLayout accessAccountLayout;
		accessAccountLayout = (PressedRelativeLayout)findViewById(R.id.access_my_account_row_PA);
		accessAccountLayout.setOnClickListener(new View.OnClickListener() {				
			public void onClick(View v) {
				Intent intent = new Intent(ProfileNoLoggedActivity.this, LoginActivity.class);
				startActivity(intent);
			}
		});
		
		// Ayuda
		TextView helpText = (TextView)findViewById(R.id.help_text_PA);
		helpText.setTypeface(mediumFont);
		
		PressedRelativeLayout helpLayout;
		helpLayout = (PressedRelativeLayout)findViewById(R.id.help_row_PA);
		helpLayout.setOnClickListener(new View.OnClickListener() {				
			public void onClick(View v) {
				Intent intent = new Intent(ProfileNoLoggedActivity.this, TextWebViewActivity.class);
				Bundle extras = new Bundle();
				// TEXT_TYPE tells TextWebViewActivity which text to load: HELP here, LEGAL_ADVICE
				// from the legal advice button below.
				extras.putInt(Keys.TEXT_TYPE, TextHelp.HELP);
				intent.putExtras(extras);
				startActivity(intent);
			}
		});
		
		// Aviso legal
		TextView legalAdviceText = (TextView)findViewById(R.id.legal_advice_text_PA);
		legalAdviceText.setTypeface(mediumFont);
		
		RelativeLayout legalAdviceBT = (RelativeLayout)findViewById(R.id.legal_advice_button_PA);
		legalAdviceBT.setOnClickListener(new View.OnClickListener() {				
			public void onClick(View v) {
				Intent intent = new Intent(ProfileNoLoggedActivity.this, TextWebViewActivity.class);
				Bundle extras = new Bundle();
				extras.putInt(Keys.TEXT_TYPE, TextHelp.LEGAL_ADVICE);
				intent.putExtras(extras);
				startActivity(intent);
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Adding the observer on resume and removing it on pause limits notifications to the
		// foreground. The extra updatePoints picks up points gained while another screen, such as
		// InAppPurchaseActivity, was in front.
		TapjoyManager.getSingleton().addObserver(this);
		updatePoints();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		TapjoyManager.getSingleton().removeOberver(this);
	}

	/**
	 * Both callbacks post the same refresh through runOnUiThread, so the text view is only changed
	 * on the UI thread.
	 */
	public void onReceiveTapjoyPoints(int totalPoints) {
		runOnUiThread(new Runnable() {					
			public void run() {
				updatePoints();						
			}
		});
	}
	
	public void onReceiveTapjoyPointsIncrease(int amount) {
		runOnUiThread(new Runnable() {					
			public void run() {
				updatePoints();						
			}
		});
	}

	/**
	 * Updates the points count into the interface.
	 */
	private void updatePoints() {
		// Pro status wins over the count: pro users get the pro_user text. For others the point
		// count is converted with String.valueOf and passed to String.format with the user_points
		// resource, so 40 points becomes "40" inserted at the format's placeholder.
		if (DataManager.getSingleton().getUser().isPro()) {
			mPointsText.setText(getResources().getString(R.string.pro_user));
		}
		else {
	    	String pointstext = String.format(getResources().getString(R.string.user_points), 
	    			String.valueOf(DataManager.getSingleton().getUser().getTapjoyPoints()));
	    	mPointsText.setText(pointstext);
		}
	}
}
