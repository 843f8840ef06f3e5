package com.altevel.naturapps.thirdparties.mbtiles;

import android.annotation.SuppressLint;
import android.content.Context;

import microsoft.mappoint.TileSystem;

import org.osmdroid.ResourceProxy;
import org.osmdroid.events.ScrollEvent;
import org.osmdroid.views.MapView;

/**
 * Built only in code: the constructor needs a tile provider, so no layout-inflation constructor
 * exists.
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
	 * Wraps x and y into the world map at the current zoom, then clamps to mScrollableAreaLimit
	 * when one is set. Example with 256-pixel tiles at zoom 2: map size 1024, half 512, so x = 700
	 * becomes 700 - 1024 = -324.
	 */
	@Override
	public void scrollTo(int x, int y) {
		
		// First limit to maximum world map
		int half = TileSystem.MapSize(getZoomLevel(false))/2;
		
		while ( x < -half) x+=(2*half);
		while (x > half) x-=(2*half);
		while (y < -half) y+=(2*half);
		while (y > half) y-=(2*half);

		if (mScrollableAreaLimit != null) {
			// Do conversion from map layer space to screen space, by reducing x and y by the map zoom factor
			final int shift = MAXIMUM_ZOOMLEVEL - getZoomLevel(false);
			// Limits are kept at zoom 22 scale and shifted down to the current zoom. Example: at
			// zoom 12 the shift is 10, so a limit of 5120 becomes 5.
			final int limitLeft = mScrollableAreaLimit.left >> shift;
			final int limitTop = mScrollableAreaLimit.top >> shift;
			final int limitRight = mScrollableAreaLimit.right >> shift;
			final int limitBottom = mScrollableAreaLimit.bottom >> shift;
			final int diffX = limitRight - limitLeft;
			final int diffY = limitBottom - limitTop;
			final int screenWidth = getWidth();
			final int screenHeight = getHeight();
			
			// Either the scroll limit is smaller than the view width, in which case we left align or the scroll X value has gone beyond the left limit
			if (diffX <= screenWidth) {
				// When the area is no wider than the view, only an x right of limitLeft is moved,
				// so that the area's left edge sits at the view's left edge.
				if (x > limitLeft) { 
					x = limitLeft + screenWidth/2; // snap to left
				}
			} else if ((x - screenWidth/2) < limitLeft) {
				x = limitLeft + screenWidth/2; // snap to left
			} else if ((x + screenWidth/2) > limitRight) {
				x = limitRight - screenWidth/2;// snap to right
			}

			// When the area is no taller than the view, y is pulled back inside it so that the top
			// is preferred over the bottom.
			if (diffY <= screenHeight) {
				if ((y - screenHeight/2) > limitTop) {
					y = limitTop + screenHeight/2; // snap to top
				} else if ((y + screenHeight/2) < limitBottom) {
					y = limitBottom - screenHeight/2;// snap to bottom
				}
			} else if ((y - screenHeight/2) < limitTop) {
				y = limitTop + screenHeight/2; // snap to top
			} else if ((y + screenHeight/2) > limitBottom) {
				y = limitBottom - screenHeight/2;// snap to bottom
			}
			
		}
		
		// Listeners receive the wrapped and clamped values, not the ones passed in.
		super.scrollTo(x, y);
		if (mListener != null) {
			final ScrollEvent scrollEvent = new ScrollEvent(this, x, y);
			mListener.onScroll(scrollEvent);
		}		
	}
	
	/**
	 * With a limit, this is the x that left-aligns the area. Without one, it is the view's
	 * on-screen left.
	 */
	public int getScrollableX() {
		int retVal = 0;
		if (mScrollableAreaLimit != null) {
			// reduce x and y by the map layer space index
			final int shift = MAXIMUM_ZOOMLEVEL - getZoomLevel(false);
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
			final int shift = MAXIMUM_ZOOMLEVEL - getZoomLevel(false);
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
			final int shift = MAXIMUM_ZOOMLEVEL - getZoomLevel(false);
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
			final int shift = MAXIMUM_ZOOMLEVEL - getZoomLevel(false);
			final int limitTop = mScrollableAreaLimit.top >> shift;
			final int limitBottom = mScrollableAreaLimit.bottom >> shift;
			retVal = limitBottom - limitTop;

		} else {
			retVal = getHeight();
		}
		return retVal;
    }
    
}
