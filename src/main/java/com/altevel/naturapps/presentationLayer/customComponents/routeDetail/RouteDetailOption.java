package com.altevel.naturapps.presentationLayer.customComponents.routeDetail;

import android.app.Activity;

import com.altevel.naturapps.dataLayer.Route;

/**
 * Base for one entry of the route detail options. getName gives its label, and onClick acts on the
 * current route.
 */
public abstract class RouteDetailOption {
	
	/**
	 * Option name
	 */
	protected String mName;
	
	/**
	 * Activity reference
	 */
	protected Activity mActivity;
	
	/**
	 * Constructor
	 * @param activity Activity reference
	 * @param name Option name
	 */
	public RouteDetailOption(Activity activity, String name) {
		// Subclasses start activities and build dialogs from this activity.
		mActivity = activity;
		mName = name;
	}
	
	/**
	 * Returns the option name
	 * @return Option name
	 */
	public String getName() {
		return mName;
	}
	
	/**
	 * Executed when the option is clicked
	 * @param route Current route
	 */
	public abstract void onClick(Route route);
}
