/*
 * Shows a promoted route as a single image with a close button. The image is fetched from the
 * route's image URL on a background thread and posted back to the UI thread. Tapping it opens the
 * route's link with an ACTION_VIEW intent. The fetched bitmap is kept in mBitmap so onDestroy can
 * recycle it.
 */
package com.altevel.naturapps.presentationLayer.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.altevel.naturapps.R;
import com.altevel.naturapps.dataLayer.RoutePromoted;
import com.altevel.naturapps.utils.Functions;

/**
 * Activity for that shows the a promoted route.
 */
public class PromotedRouteActivity extends BaseActivity {
	
	public final static String ROUTE_PROMOTED = "ROUTE_PROMOTED";	
	
	private Bitmap mBitmap;
	
	private ImageButton mImageBT;
		
	@Override                                     
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.promoted_route_activity);
		
		final RoutePromoted routePromoted = getIntent().getExtras().getParcelable(ROUTE_PROMOTED);	
				
		// Boton de cerrar
    	ImageButton closeBT = (ImageButton)findViewById(R.id.close_button_PRA);
    	closeBT.setOnClickListener(new View.OnClickListener() {				
			public void onClick(View v) {
				// Closing behaves like the Back key.
				onBackPressed();
			}
		});
    	
		// Imagen
    	mImageBT = (ImageButton)findViewById(R.id.image_promoted_PRA);
    	loadImage(routePromoted.getImageUrl());	 
    	mImageBT.setOnClickListener(new View.OnClickListener() {				
			public void onClick(View v) {
				// Any exception from parsing the link or starting the viewer, for instance when no
				// app can handle it, is caught, so the tap does nothing instead of crashing.
				try {
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(routePromoted.getLinkUrl()));
					startActivity(browserIntent);
				}
				catch (Exception e) {
				}
			}
		});
	}
 
	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (mBitmap != null) {
			mBitmap.recycle();
			mBitmap = null;
		}
	}
	
	/**
     * Loads the image of this route on line.
     * @param url the image url.
     */
    private void loadImage(final String url) {    	
		 Thread thread = new Thread(new Runnable() {
				public void run() {
					Bitmap bm = Functions.getImageBitmap(url);
					// A null bitmap leaves the button as laid out.
					if (bm != null) {
						updateImage(bm);
					}
				}
			});
			
		 thread.start();
	}
    
    /**
     * Updates the image into the interface.
     * @param bm the bitmap image.
     */
    private void updateImage(final Bitmap bm) {
    	runOnUiThread(new Runnable() {
			public void run() {	
				mBitmap = bm;
				mImageBT.setImageBitmap(bm);
			}
		});
    }
}
