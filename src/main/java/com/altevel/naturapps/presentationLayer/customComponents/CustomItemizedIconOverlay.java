package com.altevel.naturapps.presentationLayer.customComponents;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.altevel.naturapps.R;

import java.util.List;

import org.osmdroid.ResourceProxy;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.OverlayItem;

/**
 * osmdroid overlay whose marker icon is picked from a type code (POI, INIT_POINT, END_POINT)
 * instead of being passed in.
 */
public class CustomItemizedIconOverlay extends ItemizedIconOverlay<OverlayItem>{

	/**
	 * POI icon (search activity)
	 */
	public static final int POI = 0;
	
	/**
	 * Initial point icon (routes)
	 */
	public static final int INIT_POINT = 1;
	
	/**
	 * End point icon (routes)
	 */
	public final static int END_POINT = 2;
	
	public CustomItemizedIconOverlay(Context context, int type, List<OverlayItem> aList,
			ResourceProxy pResourceProxy,
			org.osmdroid.views.overlay.ItemizedIconOverlay.OnItemGestureListener<OverlayItem> pOnItemGestureListener) {
		// The drawable comes from a static helper because super arguments are evaluated before any
		// instance state exists.
		super(aList, createDrawableMaker(context, type), pOnItemGestureListener, pResourceProxy);
	}
	
	/**
	 * Return the DrawableMarker needed
	 * @param context Context to find the drawable
	 * @param type Type of drawable (POI ...)
	 * @return DrawableMarker needed
	 */
	private static Drawable createDrawableMaker(Context context, int type) {
		
		// Any type other than the three constants leaves this null, and null is handed to the
		// superclass as the marker.
		Drawable returnValue = null;
		
		switch (type) {
		case POI:
			returnValue = context.getResources().getDrawable(R.drawable.point_map_search_activity);
			break;
			
		case INIT_POINT:
			returnValue = context.getResources().getDrawable(R.drawable.init_point_map);
			break;
			
		case END_POINT:
			returnValue = context.getResources().getDrawable(R.drawable.end_point_map);
			break;
		}
		
		return returnValue;
	}
}
