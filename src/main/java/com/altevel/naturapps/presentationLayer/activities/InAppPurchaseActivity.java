/*
 * Runs a store screen where the user sees their points or PRO status, buys one of three point
 * packs or a PRO item through SoomlaManager, or earns free points through Tapjoy offers. onCreate
 * wires the buttons, shows a loading overlay that disables them, and starts SoomlaInitAsyncTask.
 * That task initializes Soomla, synchronizes data in the background, then calls updateCoinsValues,
 * which writes the prices, records each pack's list index and hides the overlay. onResume
 * registers the activity with Tapjoy, Soomla and the event bus, and onPause removes all three, so
 * callbacks arrive only while the screen is in the foreground.
 */
package com.altevel.naturapps.presentationLayer.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altevel.naturapps.R;
import com.altevel.naturapps.businessLayer.webServices.TextHelp;
import com.altevel.naturapps.dataLayer.DataManager;
import com.altevel.naturapps.thirdparties.soomla.ISoomlaAssetsObserver;
import com.altevel.naturapps.thirdparties.soomla.SoomlaManager;
import com.altevel.naturapps.thirdparties.tapjoy.TapjoyManager;
import com.altevel.naturapps.utils.TypefacesManager;
import com.altevel.naturapps.utils.keys.Keys;
import com.soomla.store.BusProvider;
import com.soomla.store.domain.virtualCurrencies.VirtualCurrencyPack;
import com.soomla.store.domain.virtualGoods.VirtualGood;
import com.soomla.store.exceptions.InsufficientFundsException;
import com.soomla.store.purchaseTypes.PurchaseWithMarket;

import java.util.List;

public class InAppPurchaseActivity extends BaseActivity implements TapjoyManager.TapjoyObserver, ISoomlaAssetsObserver{
	/**
	 * Currency amounts used to match each Soomla pack to one of the three buy rows; a pack whose
	 * amount is none of these gets no row.
	 */
	private final static int BUY_1 = 100;
	private final static int BUY_2 = 300;
	private final static int BUY_3 = 1000;
	/**
	 * Indexes into SoomlaManager's currency pack list, set by updateCoinsValues. They are static,
	 * so they outlive each instance, and they stay 0 until prices load, while the overlay keeps
	 * the buttons disabled.
	 */
	private static int BUY_1_KEY = 0;
	private static int BUY_2_KEY = 0;
	private static int BUY_3_KEY = 0;
	
	private Button mNaturappsBT;
	private RelativeLayout mBuy1Layout;
	private RelativeLayout mBuy2Layout;
	private RelativeLayout mBuy3Layout;
	private RelativeLayout mBuyPROLayout;
	private RelativeLayout mBuyFreeLayout;
	private RelativeLayout mLegalAdviceBT;
	private TextView mPointsText;
	private TextView mValueBuy1Text;
	private TextView mValueBuy2Text;
	private TextView mValueBuy3Text;
	private TextView mValueBuyPROText;
	
	/**
	 * While this overlay is visible, enableButtons has disabled every button.
	 */
	private RelativeLayout mLoading;
	
	// Not used anywhere
	int unusedValue = 0;
	
	@Override
	protected void onCreate ( Bundle savedInstanceState ) {
		super.onCreate ( savedInstanceState );
		
		setContentView ( R.layout.in_app_purchase_activity );
		
		Typeface lightFont = TypefacesManager.get("fonts/AdventPro-Light.ttf");
		Typeface mediumFont = TypefacesManager.get("fonts/AdventPro-Medium.ttf");
		
		mNaturappsBT = (Button)findViewById(R.id.naturapps_button_IAPA);
		mNaturappsBT.setTypeface(lightFont);
		mNaturappsBT.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(InAppPurchaseActivity.this, MainActivity.class);
				// CLEAR_TOP reuses an existing MainActivity and drops the activities above it;
				// finish then closes this screen.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		});
		
		TextView userNameText = (TextView)findViewById(R.id.user_name_text_IAPA);
		userNameText.setTypeface(mediumFont);
		if ( DataManager.getSingleton().getUser().isLogged() ) {
			userNameText.setText(DataManager.getSingleton().getUser().getName());
		} else {
			userNameText.setText(getString(R.string.user_no_logged));
		}
		
		mPointsText = (TextView)findViewById(R.id.points_text_IAPA);
		mPointsText.setTypeface(mediumFont);
		updatePoints();
		
		// Buy 1
		TextView buy1Text = (TextView)findViewById(R.id.buy_points_1_text_IAPA);
		buy1Text.setTypeface(mediumFont);
		mValueBuy1Text = (TextView)findViewById(R.id.value_points_1_text_IAPA);
		mValueBuy1Text.setTypeface(mediumFont);
		// Placeholder until updateCoinsValues writes the real price.
		mValueBuy1Text.setText("-");
		mBuy1Layout = (RelativeLayout)findViewById(R.id.buy_points_1_IAPA);
		mBuy1Layout.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Go Soomla
				try {
					// BUY_1_KEY is a list index and is only correct after updateCoinsValues has
					// run. InsufficientFundsException shows the generic connection error dialog.
					SoomlaManager.getSingleton().buyVirtualCurrencyPack(BUY_1_KEY);
				} catch (InsufficientFundsException e) {
					showAlert();
				}
			}
		});
		
		// Buy 2
		TextView buy2Text = (TextView)findViewById(R.id.buy_points_2_text_IAPA);
		buy2Text.setTypeface(mediumFont);
		mValueBuy2Text = (TextView)findViewById(R.id.value_points_2_text_IAPA);
		mValueBuy2Text.setTypeface(mediumFont);
		mValueBuy2Text.setText("-");
		mBuy2Layout = (RelativeLayout)findViewById(R.id.buy_points_2_IAPA);
		mBuy2Layout.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Go Soomla
				try {
					SoomlaManager.getSingleton().buyVirtualCurrencyPack(BUY_2_KEY);
				} catch (InsufficientFundsException e) {
					showAlert();
				}
			}
		});
		
		// Buy 3
		TextView buy3Text = (TextView)findViewById(R.id.buy_points_3_text_IAPA);
		buy3Text.setTypeface(mediumFont);
		mValueBuy3Text = (TextView)findViewById(R.id.value_points_3_text_IAPA);
		mValueBuy3Text.setTypeface(mediumFont);
		mValueBuy3Text.setText("-");
		mBuy3Layout = (RelativeLayout)findViewById(R.id.buy_points_3_IAPA);
		mBuy3Layout.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Go Soomla
				try {
					SoomlaManager.getSingleton().buyVirtualCurrencyPack(BUY_3_KEY);
				} catch (InsufficientFundsException e) {
					showAlert();
				}
			}
		});
		
		// Buy PRO
		TextView buyPROText = (TextView)findViewById(R.id.buy_points_pro_text_IAPA);
		buyPROText.setTypeface(mediumFont);
		mValueBuyPROText = (TextView)findViewById(R.id.value_points_pro_text_IAPA);
		mValueBuyPROText.setTypeface(mediumFont);
		mValueBuyPROText.setText("-");
		mBuyPROLayout = (RelativeLayout)findViewById(R.id.buy_points_pro_IAPA);
		mBuyPROLayout.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Go Soomla
				try {
					// The PRO item is always index 0 of the virtual good list, the same good whose
					// price updateCoinsValues reads.
					SoomlaManager.getSingleton().buyVirtualGood(0);
				} catch (InsufficientFundsException e) {
					showAlert();
				}
			}
		});
		
		// Buy FREE
		TextView buyFreeText = (TextView)findViewById(R.id.free_points_text_IAPA);
		buyFreeText.setTypeface(mediumFont);
		mBuyFreeLayout = (RelativeLayout)findViewById(R.id.free_points_IAPA);
		mBuyFreeLayout.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Activate Tapjoy Buy
				TapjoyManager.getSingleton().showOffers();
			}
		});
		
		// Legal Advice
		TextView legalAdviceText = (TextView)findViewById(R.id.legal_advice_text_IAPA);
		legalAdviceText.setTypeface(mediumFont);
		mLegalAdviceBT = (RelativeLayout)findViewById(R.id.legal_advice_button_IAPA);
		mLegalAdviceBT.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent ( InAppPurchaseActivity.this, TextWebViewActivity.class );
				Bundle extras = new Bundle();
				// TextWebViewActivity picks the text it shows from the Keys.TEXT_TYPE extra.
				extras.putInt(Keys.TEXT_TYPE, TextHelp.LEGAL_ADVICE);
				intent.putExtras(extras);
				startActivity ( intent );
			}
		});
		
		mLoading = (RelativeLayout)findViewById(R.id.loading_IAPA);
		// The overlay goes up before loadPurchase, so no purchase can be tapped while the pack
		// indexes are still unset.
		showLoading(true);
		loadPurchase();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Each registration here is paired with a removal in onPause; adding one without the other
		// would leave callbacks pointing at a paused activity.
		TapjoyManager.getSingleton().addObserver(this);
		
		// Points may have changed while the screen was paused, for example after the Tapjoy offer
		// wall.
		updatePoints();
		
		SoomlaManager.getSingleton().addSoomlaAssetsObserver(this);
		
		BusProvider.getInstance().register(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		TapjoyManager.getSingleton().removeOberver(this);
		
		SoomlaManager.getSingleton().deleteSoomlaAssetsObserver(this);
		
		BusProvider.getInstance().unregister(this);
	}
	
	// TapjoyObserver
	@Override
	public void onReceiveTapjoyPoints(final int totalPoints) {
		// The received amount is ignored; updatePoints rereads the total from DataManager's user.
		// runOnUiThread puts the view update on the UI thread whichever thread calls back.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				updatePoints();
			}
		});
	}
	
	@Override
	public void onReceiveTapjoyPointsIncrease(final int amount) {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				updatePoints();
			}
		});
	}
	
	// ISoomlaAssetsObserver
	@Override
	public void onSoomlaAssetsUpload() {
		// Rewrites the prices and hides the overlay again whenever Soomla reports new assets.
		updateCoinsValues();
	}
	
	/**
	 * A PRO user sees the PRO label instead of a count; otherwise the point total is inserted as a
	 * string into the user_points format, e.g. 250 becomes "250".
	 */
	private void updatePoints() {
		if (DataManager.getSingleton().getUser().isPro()) {
			mPointsText.setText(getResources().getString(R.string.pro_user));
		} else {
			String pointstext = String.format(getResources().getString(R.string.user_points), String.valueOf (DataManager.getSingleton().getUser().getTapjoyPoints()));
			mPointsText.setText(pointstext);
		}
	}
	
	// ---- Auxiliar Methods -----
	private void showLoading(final boolean showed) {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				mLoading.setVisibility(showed ? View.VISIBLE : View.INVISIBLE);
				
				enableButtons(!showed);
			}
		});
	}
	
	private void enableButtons(boolean enabled) {
		mNaturappsBT.setEnabled(enabled);
		mBuy1Layout.setEnabled(enabled);
		mBuy2Layout.setEnabled(enabled);
		mBuy3Layout.setEnabled(enabled);
		mBuyPROLayout.setEnabled(enabled);
		mBuyFreeLayout.setEnabled(enabled);
		mLegalAdviceBT.setEnabled(enabled);
	}
	
	private void loadPurchase() {
		// A new task for each call, since an AsyncTask instance can execute only once.
		SoomlaInitAsyncTask initAsynTask = new SoomlaInitAsyncTask();
		initAsynTask.execute();
	}
	
	/**
	 * Fills the price texts from the Soomla lists and maps each currency amount to its list index.
	 */
	private void updateCoinsValues() {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				List<VirtualCurrencyPack> packs = SoomlaManager.getSingleton().getVirtualCurrencyPackList();
				List<VirtualGood> goods = SoomlaManager.getSingleton().getVirtualGoodList();
				
				// Currencies
				for (int i=0; i<packs.size(); i++) {
					VirtualCurrencyPack v = packs.get(i);
					
					// Every pack and the PRO good must use PurchaseWithMarket; any other purchase
					// type throws ClassCastException here.
					PurchaseWithMarket purchaseType = (PurchaseWithMarket)v.getPurchaseType();
					// The market price is turned into text with a comma decimal separator, e.g.
					// 0.99 becomes "0,99".
					String text = String.valueOf(purchaseType.getGoogleMarketItem().getPrice()).replace(".", ",");
					
					// A pack of 300 at list index 2 sets the second row's price and BUY_2_KEY = 2;
					// if two packs share an amount, the later index wins.
					switch (v.getCurrencyAmount()) {
					case BUY_1:
						mValueBuy1Text.setText(text);
						
						BUY_1_KEY = i;
						break;
					case BUY_2:
						mValueBuy2Text.setText(text);
						
						BUY_2_KEY = i;
						break;
					case BUY_3:
						mValueBuy3Text.setText(text);
						
						BUY_3_KEY = i;
						break;
					}
				}
				
				// Good PRO
				VirtualGood v = goods.get(0);
				
				PurchaseWithMarket purchaseType = (PurchaseWithMarket)v.getPurchaseType();
				String text = String.valueOf(purchaseType.getGoogleMarketItem().getPrice()).replace(".", ",");
				
				mValueBuyPROText.setText(text);
				
				// The overlay is hidden only after every price has been written.
				showLoading(false);
			}
		});
	}
	
	/**
	 * onPreExecute and onPostExecute run on the UI thread, so init finishes before synchronizeData
	 * starts in the background, and the price update happens after the sync completes.
	 */
	private class SoomlaInitAsyncTask extends AsyncTask<Void, Void, Void> {
		
		@Override
		protected void onPreExecute() {
			// The check skips init when another screen has already initialized Soomla.
			if (!SoomlaManager.getSingleton().isInitialized()) {
				SoomlaManager.getSingleton().init();
			}
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			SoomlaManager.getSingleton().synchronizeData();
			
			return null;
		}
		
		@Override
	    protected void onPostExecute(Void result) {
			updateCoinsValues();
	    }
	}
	
	/**
	 * Shows an error dialog whose OK button only dismisses it, since its listener is null.
	 */
	private void showAlert(){
		runOnUiThread ( new Runnable() {
			
			@Override
			public void run () {
				AlertDialog.Builder dialog = new AlertDialog.Builder ( InAppPurchaseActivity.this );
				dialog.setTitle(getString(R.string.error));
				dialog.setMessage ( getString(R.string.conection_error_text));
				dialog.setPositiveButton(getString(R.string.ok), null);
				dialog.show();
			}
		});
	}
}
