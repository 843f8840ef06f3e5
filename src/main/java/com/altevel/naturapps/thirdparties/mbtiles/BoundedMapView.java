package com.altevel.naturapps.thirdparties.mbtiles;

import android.annotation.SuppressLint;
import android.content.Context;

import org.osmdroid.ResourceProxy;
import org.osmdroid.views.MapView;

/**
 * Built only in code: the constructor needs a tile provider, so no layout-inflation constructor
 * exists. osmdroid 4.3's own scrollTo wraps the world and keeps the view in the scrollable area
 * limit (its x and y are the view's top-left corner in pixels of the current zoom).
 */
@SuppressLint("ViewConstructor")
public class BoundedMapView extends MapView {

	/**
	 * Tile size comes from the provider's own tile source, so the view and the MBTiles data always
	 * agree on pixel size.
	 */
	public BoundedMapView(Context context, ResourceProxy resourceProxy, MBTileProvider provider) {
		super(context, provider.getTileSource().getTileSizePixels(), resourceProxy, provider);
	}
	
	/**
	 * With a limit, this is the x that left-aligns the area. Without one, it is the view's
	 * on-screen left.
	 */
	public int getScrollableX() {
		int retVal = 0;
		if (mScrollableAreaLimit != null) {
			// reduce x and y by the map layer space index
			final int shift = 22 - getZoomLevel(false);
			final int limitLeft = mScrollableAreaLimit.left >> shift;
			retVal = limitLeft + getWidth()/2; // Force to left align
		} else {
			// Get the actual left of this view on screen as it is not in layout mode
			int [] screenPos = new int[2];
			// Fills screenPos with the view's x and y on screen.
			this.getLocationOnScreen(screenPos);
			retVal = screenPos[0];
		}
		return retVal;
	}
			
	/**
	 * With a limit, this is the y that top-aligns the area. Without one, it is the view's
	 * on-screen top.
	 */
	public int getScrollableY() {
		int retVal = 0;
		if (mScrollableAreaLimit != null) {
			// reduce x and y by the map layer space index
			final int shift = 22 - getZoomLevel(false);
			final int limitTop = mScrollableAreaLimit.top >> shift;
			retVal = limitTop + getHeight()/2;  // Force to top align 
		} else {
			// Get the actual top of this view on screen as it is not in layout mode
			int[] screenPos = new int[2];
			this.getLocationOnScreen(screenPos);
			retVal = screenPos[1];
		}
		return retVal;
	}
	
    /**
     * Width of the limited area at the current zoom, or the view width when no limit is set.
     */
    public int getScrollableWidth() {
    	int retVal = 0;
		if (mScrollableAreaLimit != null) {
			// reduce x and y by the map layer space index
			final int shift = 22 - getZoomLevel(false);
			final int limitLeft = mScrollableAreaLimit.left >> shift;
			final int limitRight = mScrollableAreaLimit.right >> shift;
			retVal = limitRight - limitLeft;

		} else {
			retVal = getWidth();
		}
		return retVal;
    }
    
    /**
     * Height of the limited area at the current zoom, or the view height when no limit is set.
     */
    public int getScrollableHeight() {
    	int retVal = 0;
		if (mScrollableAreaLimit != null) {
			// reduce x and y by the map layer space index
			final int shift = 22 - getZoomLevel(false);
			final int limitTop = mScrollableAreaLimit.top >> shift;
			final int limitBottom = mScrollableAreaLimit.bottom >> shift;
			retVal = limitBottom - limitTop;

		} else {
			retVal = getHeight();
		}
		return retVal;
    }
    
}
