/*
 * Holds app-wide in-memory state in a single lazily created instance: the current language, the
 * master ID, the User, the last known location, route search results, routes queued for download
 * and bought routes. Only the language, the master ID and the user fields outlast the process,
 * through loadData and saveData against SharedPreferences supplied by the caller. Every other
 * field starts empty or null on each run.
 */
package com.altevel.naturapps.dataLayer;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;

public class DataManager {
	public static final String NATURAPPS_DATA = "NATURAPPS-DATA";
	private static final String LANGUAGE = "LANGUAGE";	
	private static final String MASTER_ID = "MATER-ID";
	private static DataManager INSTANCE = null;
	private String mLang = "es";
	private final User mUser;
	private WorldPoint mUserLocation;
	private ArrayList<Route> mLastSearchRouteList;
	private ArrayList<Long> mRoutesToDowloadList;
	private HashMap<Long, Route> mBoughtRouteMap;
	private String mDisclaimer;
	private String mMasterID;

	private DataManager() {
		mUser = new User();
		mBoughtRouteMap = new HashMap<Long, Route>();
		mMasterID = "";
	}

	public static DataManager getSingleton() {
		if (INSTANCE == null) {
			INSTANCE = new DataManager();
		}

		return INSTANCE;
	}

	public String getLang() {
		return mLang;
	}

	public void setLang(String lang) {
		mLang = lang;
	}

	public User getUser() {
		return mUser;
	}

	public void setUserLocation(WorldPoint location) {
		mUserLocation = location;
	}

	public WorldPoint getUserLocation() {
		return mUserLocation;
	}

	/**
	 * This is null until setLastSearchRouteList is called, and the caller gets the stored list
	 * itself rather than a copy.
	 */
	public ArrayList<Route> getLastSearchRouteList() {
		return mLastSearchRouteList;
	}

	public void setLastSearchRouteList(ArrayList<Route> routeList) {
		mLastSearchRouteList = routeList;
	}

	public ArrayList<Long> getRoutesToDownloadList() {
		return mRoutesToDowloadList;
	}

	public void setRoutesToDownloadList(ArrayList<Long> routeList) {
		mRoutesToDowloadList = routeList;
	}

	public HashMap<Long, Route> getBoughtRouteMap() {
		return mBoughtRouteMap;
	}

	/**
	 * The map is keyed by route ID, so adding a route whose ID is already present replaces the
	 * earlier entry.
	 */
	public void addBoughtRoute(Route route) {
		mBoughtRouteMap.put(route.getID(), route);
	}

	public void setDisclaimer(String disclaimer) {
		mDisclaimer = disclaimer;
	}

	public String getDisclaimer() {
		return mDisclaimer;
	}
	
	public void setMasterID(String masterID)
	{
		mMasterID = masterID;
	}
	
	public String getMasterID()
	{
		return mMasterID;
	}

	public void loadData(SharedPreferences sharedPreferences) {
		// Missing keys fall back to "es" and an empty master ID, which match the field defaults.
		mLang = sharedPreferences.getString(LANGUAGE, "es");
		mMasterID = sharedPreferences.getString(MASTER_ID, "");
		mUser.loadData(sharedPreferences);
	}

	public void saveData(SharedPreferences sharedPreferences) {
		// User writes into this same editor without committing, so the single commit here stores
		// the language, the master ID and the user fields together.
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(LANGUAGE, mLang);
		editor.putString(MASTER_ID, mMasterID);
		mUser.saveData(editor);
		editor.commit();
	}
}
