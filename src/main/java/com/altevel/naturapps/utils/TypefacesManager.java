/*
 * Loads typefaces from the app's assets through the application context and keeps them in a static
 * map keyed by asset path, so all views that use one font share a single Typeface object.
 */
package com.altevel.naturapps.utils;

import android.graphics.Typeface;

import com.altevel.naturapps.NaturappsApplication;

import java.util.HashMap;

/**
 * Typefaces from the app's assets, e.g. "fonts/AdventPro-Light.ttf". Each file is loaded once
 * and the same Typeface is given on every later call.
 */
public class TypefacesManager {

	private static final HashMap<String, Typeface> CACHE = new HashMap<String, Typeface>();

	/**
	 * Synchronized so the check and the put act as one step; two threads asking for the same new
	 * path cannot both create and store one.
	 */
	public static synchronized Typeface get(String path) {
		Typeface typeface = CACHE.get(path);
		if (typeface == null) {
			typeface = Typeface.createFromAsset(NaturappsApplication.getContext().getAssets(), path);
			CACHE.put(path, typeface);
		}
		return typeface;
	}
}
