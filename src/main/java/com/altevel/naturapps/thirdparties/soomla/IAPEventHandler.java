/*
 * Listens on the store's event bus for purchase, refund, equip, billing, service and balance
 * events, and most handlers only pass a message to showLog. Two handlers have effects. A currency
 * balance change forwards the amount added to the Tapjoy manager. A balance change on the pro good
 * marks the stored user as pro with registration pending, saves that, and starts a pro
 * registration web request. The request reports back to this object as its listener, and each
 * failure starts the request again until the retry cap is reached.
 */
package com.altevel.naturapps.thirdparties.soomla;

import android.content.Context;

import com.altevel.naturapps.NaturappsApplication;
import com.altevel.naturapps.businessLayer.WebServiceAPI;
import com.altevel.naturapps.businessLayer.interfaces.IWebServiceAPIListener;
import com.altevel.naturapps.businessLayer.webServices.ProRegistration;
import com.altevel.naturapps.dataLayer.DataManager;
import com.altevel.naturapps.error.NaturappsException;
import com.altevel.naturapps.thirdparties.openudid.OpenUDID_manager;
import com.altevel.naturapps.thirdparties.tapjoy.TapjoyManager;
import com.soomla.store.BusProvider;
import com.soomla.store.events.BillingNotSupportedEvent;
import com.soomla.store.events.BillingSupportedEvent;
import com.soomla.store.events.CurrencyBalanceChangedEvent;
import com.soomla.store.events.GoodBalanceChangedEvent;
import com.soomla.store.events.GoodEquippedEvent;
import com.soomla.store.events.GoodUnEquippedEvent;
import com.soomla.store.events.IabServiceStartedEvent;
import com.soomla.store.events.IabServiceStoppedEvent;
import com.soomla.store.events.ItemPurchaseStartedEvent;
import com.soomla.store.events.ItemPurchasedEvent;
import com.soomla.store.events.PlayPurchaseCancelledEvent;
import com.soomla.store.events.PlayPurchaseEvent;
import com.soomla.store.events.PlayPurchaseStartedEvent;
import com.soomla.store.events.PlayRefundEvent;
import com.soomla.store.events.RestoreTransactionsEvent;
import com.soomla.store.events.RestoreTransactionsStartedEvent;
import com.soomla.store.events.UnexpectedStoreErrorEvent;
import com.soomla.store.storefront.events.SFClosingStoreEvent;
import com.soomla.store.storefront.events.SFOpeningStoreEvent;
import com.squareup.otto.Subscribe;

/**
 * Implements the web service listener so that this instance can be passed as the callback of each
 * ProRegistration request it starts.
 */
public class IAPEventHandler implements IWebServiceAPIListener {

	private static final String TAG = "IAPEventeHanlder";
	/**
	 * Cap on extra registration attempts after failures, so at most four requests result from one
	 * initial call. mNumRetry is reset only in the constructor, so the cap covers every
	 * registration this instance makes.
	 */
	private static final int NUM_RETRIES = 3;
	private int mNumRetry = 0;
	
	public IAPEventHandler() {
		// Register this object on the bus
		BusProvider.getInstance().register(this);
		mNumRetry = 0;
	}
	
	/**
	 * A successful registration leaves the user's pro-in-process flag as it is; nothing here
	 * clears it.
	 */
	@Override
	public void onRequestSuccess(WebServiceAPI api) {
		// Not interested
	}

	/**
	 * Trace: the first failure sees mNumRetry 0, raises it to 1 and sends the request again. The
	 * fourth failure sees 3, and no further request is made.
	 */
	@Override
	public void onRequestFail(WebServiceAPI api, NaturappsException exception) {
		// Retry the registration a limited number of times
		if ( mNumRetry < NUM_RETRIES) {
			mNumRetry++;
			initProRegistation();
		}
	}	

    @Subscribe
    public void onMarketPurchase(PlayPurchaseEvent marketPurchaseEvent) {
    	// This is how you check which item was purchased
    	String itemName = marketPurchaseEvent.getPurchasableVirtualItem().getName();
        showLog(itemName + " was just purchased");
    }
    
    @Subscribe
    public void onMarketRefund(PlayRefundEvent marketRefundEvent) {
        // The item was refunded
    	String itemName = marketRefundEvent.getPurchasableVirtualItem().getName();
        showLog(itemName + " was just refunded");
    }
    

    
    /**
     * Fires for the store's own item purchase event, separate from the Play purchase event handled
     * above.
     */
    @Subscribe
    public void onVirtualItemPurchased(ItemPurchasedEvent itemPurchasedEvent) {
    	// This is how you check which item was purchased
    	String itemName = itemPurchasedEvent.getPurchasableVirtualItem().getName();
        showLog(itemName + " was just purchased");
    }
    
    @Subscribe
    public void onVirtualGoodEquipped(GoodEquippedEvent virtualGoodEquippedEvent) {
    	// This is how you check which item was equipped
    	String itemName = virtualGoodEquippedEvent.getGood().getName();
        showLog(itemName + " was just equipped");
    }
    
    @Subscribe
    public void onVirtualGoodUnequipped(GoodUnEquippedEvent virtualGoodUnEquippedEvent) {
    	// This is how you check which item was unequipped
    	String itemName = virtualGoodUnEquippedEvent.getGood().getName();
        showLog(itemName + " was just unequipped");
    }

    
    @Subscribe
    public void onBillingSupported(BillingSupportedEvent billingSupportedEvent) {
    	// This event is fired when market billing is supported
    	showLog("Billing is supported");
    }
    
    
    @Subscribe
    public void onBillingNotSupported(BillingNotSupportedEvent billingNotSupportedEvent) {
    	// This event is fired when market billing is not supported
    	showLog("Billing is not supported");
    }
    
    @Subscribe
    public void onPlayPurchaseStartedEvent(PlayPurchaseStartedEvent marketPurchaseStartedEvent) {
    	// Item Purchase Started
    	showLog("Market purchase started for: " + marketPurchaseStartedEvent.getPurchasableVirtualItem().getName());
    }
    
    /**
     * Called when the user backs out of a Play purchase; it only logs the item name.
     */
    @Subscribe
    public void onPlayPurchaseCancelledEvent(PlayPurchaseCancelledEvent marketPurchaseCancelledEvent) {
    	// Item Purchase Cancelled
    	showLog("Market purchase started for: " + marketPurchaseCancelledEvent.getPurchasableVirtualItem().getName());
    }
    
    @Subscribe
    public void onItemPurchaseStartedEvent(ItemPurchaseStartedEvent itemPurchaseStartedEvent) {
    	// Item Purchase Started
    	showLog("Item purchase started for: " + itemPurchaseStartedEvent.getPurchasableVirtualItem().getName());
    }
    
    @Subscribe
    public void onUnexpectedErrorInStore(UnexpectedStoreErrorEvent unexpectedStoreErrorEvent) {
    	// Unexpected Error Occurred
    	showLog("Unexpected error occurred !");
    }
    
    @Subscribe
    public void onIabServiceStarted(IabServiceStartedEvent iabServiceStartedEvent) {
    	// Iab Service Started
    	showLog("Iab Service started");
    }
    
    @Subscribe
    public void onIabServiceStopped(IabServiceStoppedEvent iabServiceStoppedEvent) {
    	// Iab Service Stopped
    	showLog("Iab Service stopped");
    }
    
    /**
     * The amount added comes from the event and is passed to Tapjoy unchanged, whichever way the
     * balance moved.
     */
    @Subscribe
    public void onCurrencyBalanceChanged(CurrencyBalanceChangedEvent currencyBalanceChangedEvent) {
    	// Currency Balance Changed (through purchase or loss)
    	showLog("(currency) " + currencyBalanceChangedEvent.getCurrency().getName() + 
    			" balance was changed to " + currencyBalanceChangedEvent.getBalance() + "." +
    			"Amount Added " + currencyBalanceChangedEvent.getAmountAdded());

    	// Tapjoy..
    	TapjoyManager.getSingleton().awardTapjoyPoints(currencyBalanceChangedEvent.getAmountAdded());
    }
    
    /**
     * compareTo returning 0 means the item id equals the pro good's id exactly. Changes to any
     * other good's balance are only logged.
     */
    @Subscribe
    public void onGoodBalanceChanged(GoodBalanceChangedEvent goodBalanceChangedEvent) {
    	// Virtual Good Balance Changed (through purchase or loss)
    	showLog("(good) " + goodBalanceChangedEvent.getGood().getName() + 
    			" balance was changed to " + goodBalanceChangedEvent.getBalance() + ".");
    	
    	// Is pro user purchased view ?
    	if ( goodBalanceChangedEvent.getGood().getItemId().compareTo(StoreAssets.USUARIO_PRO_GOOD_ITEM_ID) == 0 ) { 
    	
    		// Mark this user as PRO
	    	DataManager.getSingleton().getUser().setPro(true);
	    	
	    	// Flag the registration as pending and persist it
	    	DataManager.getSingleton().getUser().setProInProcess(true);
	    	// The pro and pending flags are persisted before the request starts, so they are kept
	    	// even if the request never completes.
	    	DataManager.getSingleton().saveData(NaturappsApplication.getContext().getSharedPreferences("NATURAPPS-DATA", Context.MODE_PRIVATE));
	    	
	    	// Starts the registration that reports its outcome back through onRequestSuccess or
	    	// onRequestFail.
	    	initProRegistation();
    	}
    }
    
    @Subscribe
    public void onRestoreTransactions(RestoreTransactionsEvent restoreTransactionsEvent) {
    	// All Transactions are restored
    	showLog("restoreTransactions: " + restoreTransactionsEvent.isSuccess() + ".");
    }
    
    @Subscribe
    public void onRestoreTransactionsStarted(RestoreTransactionsStartedEvent restoreTransactionsStartedEvent) {
    	// Restoring Transactions Started
    	showLog("restoreTransactions Started");
    }
    
    @Subscribe
    public void onSFClosingStore(SFClosingStoreEvent sfClosingStoreEvent) {
    	showLog("storefront Closing");
    }
    
    @Subscribe
    public void onSFOpeningStore(SFOpeningStoreEvent sfOpeningStoreEvent) {
    	showLog("storefront Opening");
    }
    
    private void showLog(String message) {
    }
    
	/**
	 * Long.MIN_VALUE marks a user without an id. In that case the request overload without a user
	 * id is used; otherwise the stored id is sent along with the device id, master id and
	 * language.
	 */
	private void initProRegistation() {									
		// Get the data singleton object
		DataManager dataSingleton = DataManager.getSingleton();
		// Does not exist ?
		if ( dataSingleton.getUser().getUserID() == Long.MIN_VALUE ) {
			new ProRegistration().request(OpenUDID_manager.getOpenUDID(), DataManager.getSingleton().getMasterID(), dataSingleton.getLang(), this);
		} else {
			new ProRegistration().request(OpenUDID_manager.getOpenUDID(), DataManager.getSingleton().getMasterID(), 
											dataSingleton.getUser().getUserID(), dataSingleton.getLang(), this);
		}								
	}
}
