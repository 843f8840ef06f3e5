/*
 * Builds the profile screen for a signed-in user: it applies the two Advent Pro fonts, shows the
 * user's name and points, and wires each row to another screen. The points label is refreshed in
 * three places: once in onCreate, on every onResume, and from TapjoyManager callbacks. Those
 * callbacks reach the activity only between onResume and onPause, because it registers and
 * unregisters itself there. Route, user and points data all come from the DataManager singleton,
 * so the screen reflects whatever that shared state holds at each refresh.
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

public class ProfileLoggedActivity extends BaseActivity implements TapjoyManager.TapjoyObserver {

	private TextView mPointsText;
	
	@Override                                     
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.profile_logged_activity);
		
		// Carga de fuentes
		Typeface lightFont = TypefacesManager.get("fonts/AdventPro-Light.ttf");
		Typeface mediumFont = TypefacesManager.get("fonts/AdventPro-Medium.ttf");
		
		// Boton de NaturApps
    	Button naturappsBT = (Button)findViewById(R.id.naturapps_button_PA);
    	naturappsBT.setTypeface(lightFont);
    	naturappsBT.setOnClickListener(new View.OnClickListener() {				
			public void onClick(View v) {				
				// FLAG_ACTIVITY_CLEAR_TOP brings an existing MainActivity in the task forward and
				// closes the activities above it, and finish removes this screen as well, so the
				// button returns to the main screen instead of stacking a new one.
				Intent intent = new Intent(ProfileLoggedActivity.this, MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		});
		
    	// Nombre de usuario
    	TextView userNameText = (TextView)findViewById(R.id.user_name_text_PA);
    	userNameText.setTypeface(mediumFont);
    	// When the user is not logged, the label falls back to the user_no_logged string instead
    	// of a name.
    	if(DataManager.getSingleton().getUser().isLogged()) {
    		userNameText.setText(DataManager.getSingleton().getUser().getName());
    	}
    	else {
    		userNameText.setText(getString(R.string.user_no_logged));
    	}
    	
		// Puntos
    	mPointsText = (TextView)findViewById(R.id.points_text_PA);
    	mPointsText.setTypeface(mediumFont);
    	// Called only after mPointsText is assigned above, since updatePoints writes into that
    	// field.
    	updatePoints();
		
		// Conseguir puntos
		TextView getPointsText = (TextView)findViewById(R.id.get_points_text_PA);
		getPointsText.setTypeface(mediumFont);
		
		PressedRelativeLayout getPointsLayout;
		getPointsLayout = (PressedRelativeLayout)findViewById(R.id.get_points_row_PA);
		getPointsLayout.setOnClickListener(new View.OnClickListener() {				
			public void onClick(View v) {
				Intent intent = new Intent(ProfileLoggedActivity.this, InAppPurchaseActivity.class);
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
				Intent intent = new Intent(ProfileLoggedActivity.this, ExchangeCouponActivity.class);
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
				// Copies the bought routes into a new list, so sorting reorders the copy and not
				// the map's values; an empty map gives an empty list.
				ArrayList<Route> myRoutes = new ArrayList<Route>(DataManager.getSingleton().getBoughtRouteMap().values());
				Collections.sort(myRoutes, new DistanceCarToRouteComparator());
				// The sorted list is stored in the shared DataManager before RouteListActivity is
				// started.
				DataManager.getSingleton().setLastSearchRouteList(myRoutes);
				Intent intent = new Intent(ProfileLoggedActivity.this, RouteListActivity.class);
				startActivity(intent);
			}
		});
		
		// Mostrar mis datos
		TextView editDataText = (TextView)findViewById(R.id.edit_show_data_text_PA);
		editDataText.setTypeface(mediumFont);
		
		PressedRelativeLayout editDataLayout;
		editDataLayout = (PressedRelativeLayout)findViewById(R.id.edit_show_data_row_PA);
		editDataLayout.setOnClickListener(new View.OnClickListener() {				
			public void onClick(View v) {
				Intent intent = new Intent(ProfileLoggedActivity.this, EditeUserDataActivity.class);
				startActivity(intent);
			}
		});
		
		// Eliminar mi cuenta
		TextView removeAccountText = (TextView)findViewById(R.id.remove_account_text_PA);
		removeAccountText.setTypeface(mediumFont);
		
		PressedRelativeLayout removeAccountLayout;
		removeAccountLayout = (PressedRelativeLayout)findViewById(R.id.remove_account_row_PA);
		removeAccountLayout.setOnClickListener(new View.OnClickListener() {				
			public void onClick(View v) {
				Intent intent = new Intent(ProfileLoggedActivity.this, DeleteUserActivity.class);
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
				Intent intent = new Intent(ProfileLoggedActivity.this, TextWebViewActivity.class);
				Bundle extras = new Bundle();
				// The TEXT_TYPE extra picks which text TextWebViewActivity shows; this row sends
				// HELP and the legal advice button sends LEGAL_ADVICE.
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
				Intent intent = new Intent(ProfileLoggedActivity.this, TextWebViewActivity.class);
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
		
		// Registering here and unregistering in onPause limits callbacks to the time the screen is
		// in the foreground. The updatePoints call also picks up changes made while another
		// screen, such as the purchase screen, was on top.
		TapjoyManager.getSingleton().addObserver(this);
		updatePoints();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		TapjoyManager.getSingleton().removeOberver(this);
	}

	/**
	 * Posts the refresh with runOnUiThread so the label is only touched on the UI thread, whatever
	 * thread delivers the callback; the label is rebuilt from the stored user data.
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
		// Pro users see the pro_user string in place of a count. Otherwise the count is turned
		// into text and substituted into the user_points format, so 150 points becomes "150"
		// placed where that resource's format specifier sits.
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
