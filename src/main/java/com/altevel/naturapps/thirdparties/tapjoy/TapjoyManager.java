/*
 * Central store of the user's points: one lazily created instance updates the User held by
 * DataManager, saves all data to SharedPreferences after every change, and notifies registered
 * observers. Awards are then reported to the server through AddPoints with this object as
 * listener, whose result is ignored, while spends stay local. showOffers opens the offer wall in a
 * browser from the application context.
 */
package com.altevel.naturapps.thirdparties.tapjoy;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.altevel.naturapps.NaturappsApplication;
import com.altevel.naturapps.businessLayer.WebServiceAPI;
import com.altevel.naturapps.businessLayer.interfaces.IWebServiceAPIListener;
import com.altevel.naturapps.businessLayer.webServices.AddPoints;
import com.altevel.naturapps.dataLayer.DataManager;
import com.altevel.naturapps.dataLayer.User;
import com.altevel.naturapps.error.NaturappsException;
import com.altevel.naturapps.thirdparties.openudid.OpenUDID_manager;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The user's points, kept in the DataManager user. Awards and spends are saved at once and told
 * to the observers; awards are also reported to the server. The offer wall is a plain stand-in
 * of the Tapjoy ad service and never awards points.
 */
public class TapjoyManager implements IWebServiceAPIListener {

	/** Offer wall stand-in: opened as a web page. */
	public static final String OFFER_WALL_URL = "https://www.tapjoy.com/";

	public interface TapjoyObserver {
		/** The new total after a spend. */
		public void onReceiveTapjoyPoints(int totalPoints);

		/** The amount just awarded. */
		public void onReceiveTapjoyPointsIncrease(int amount);
	}

	private static TapjoyManager INSTANCE = null;

	/**
	 * Copy-on-write so observers can add or remove themselves during notification without breaking
	 * the loop.
	 */
	private final CopyOnWriteArrayList<TapjoyObserver> mObservers = new CopyOnWriteArrayList<TapjoyObserver>();

	public static TapjoyManager getSingleton() {
		if (INSTANCE == null) {
			INSTANCE = new TapjoyManager();
		}
		return INSTANCE;
	}

	private TapjoyManager() {
	}

	public void addObserver(TapjoyObserver observer) {
		mObservers.addIfAbsent(observer);
	}

	public void removeOberver(TapjoyObserver observer) {
		mObservers.remove(observer);
	}

	/** The ad session follows the visible activity; the stand-in has none to resume. */
	public void resume() {
	}

	public void pause() {
	}

	/** Opens the offer wall. */
	public void showOffers() {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(OFFER_WALL_URL));
		// NEW_TASK is required because the application context, not an activity, starts the
		// browser.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		NaturappsApplication.getContext().startActivity(intent);
	}

	public void awardTapjoyPoints(int amount) {
		User user = DataManager.getSingleton().getUser();
		user.setTapjoyPoints(user.getTapjoyPoints() + amount);
		// Saved before observers run, so a listener that reloads data sees the new total; for
		// example, 120 points plus an award of 30 stores 150, and observers are told 30.
		save();
		for (TapjoyObserver observer : mObservers) {
			observer.onReceiveTapjoyPointsIncrease(amount);
		}
		DataManager data = DataManager.getSingleton();
		// The report carries both the amount and the new total; the OpenUDID is still null if its
		// sync has not finished.
		new AddPoints().request(OpenUDID_manager.getOpenUDID(), data.getMasterID(), user.getUserID(), amount,
				user.getTapjoyPoints(), data.getLang(), this);
	}

	public void spendTapjoyPoints(int amount) {
		User user = DataManager.getSingleton().getUser();
		// The amount is subtracted as given, so spending 50 from 30 stores -20.
		user.setTapjoyPoints(user.getTapjoyPoints() - amount);
		save();
		for (TapjoyObserver observer : mObservers) {
			observer.onReceiveTapjoyPoints(user.getTapjoyPoints());
		}
	}

	private void save() {
		DataManager.getSingleton().saveData(NaturappsApplication.getContext()
				.getSharedPreferences(DataManager.NATURAPPS_DATA, Context.MODE_PRIVATE));
	}

	// The report of an award needs no answer.
	@Override
	public void onRequestSuccess(WebServiceAPI webServiceAPI) {
	}

	@Override
	public void onRequestFail(WebServiceAPI webServiceAPI, NaturappsException error) {
	}
}
