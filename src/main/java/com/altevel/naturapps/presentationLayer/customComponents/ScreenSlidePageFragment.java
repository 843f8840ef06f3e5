package com.altevel.naturapps.presentationLayer.customComponents;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altevel.naturapps.R;
import com.altevel.naturapps.utils.Functions;
import com.altevel.naturapps.utils.TypefacesManager;

/**
 * Fragment that represents one image of the image gallery.
 */
public class ScreenSlidePageFragment extends Fragment {
	
	private Bitmap mBitmap = null;
	
	private ImageButton mImage;
	private RelativeLayout mLoading;
	
	private String mImagePath;
	private String mImageUrl;
	private String mImageAuthor;
	
	private Activity mActivity;
	
	/**
     * Factory method for this fragment class. Constructs the
     * fragment and initializes the image path. The image is kept in the
     * arguments, which the framework hands back to a fragment it recreates;
     * such a fragment takes its activity when its view is made.
     */
    public static ScreenSlidePageFragment createFragment(Activity activity, String imagePath, String imageUrl, String imageAuthor) {
        ScreenSlidePageFragment fragment = new ScreenSlidePageFragment();
        fragment.mActivity = activity;
        Bundle arguments = new Bundle();
        arguments.putString("IMAGE_PATH", imagePath);
        arguments.putString("IMAGE_URL", imageUrl);
        arguments.putString("IMAGE_AUTHOR", imageAuthor);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mActivity = getActivity();
        mImagePath = getArguments().getString("IMAGE_PATH");
        mImageUrl = getArguments().getString("IMAGE_URL");
        mImageAuthor = getArguments().getString("IMAGE_AUTHOR");
    	ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.image_gallery_activity, container, false);
    	if (rootView != null) {
    		Typeface tf = TypefacesManager.get("fonts/AdventPro-Medium.ttf");
    		
    		// Text layout
    		final RelativeLayout textLayout = (RelativeLayout) rootView.findViewById(R.id.text_layout_IG);
    		
    		// Loading animation
    		mLoading = (RelativeLayout) rootView.findViewById(R.id.loading_IG);
    		showLoading(true);
    		
    		mImage = (ImageButton) rootView.findViewById(R.id.image_IG);
    		// A non-empty local path wins. Otherwise the image is downloaded from mImageUrl.
    		if (mImagePath != null && mImagePath.length() > 0) {
    			loadImageFromDisc();
    		} else {
    			loadImage();
    		}

    		// Add the action listener
   			mImage.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Tapping the image toggles the author caption.
					if (textLayout.isShown()) {
						textLayout.setVisibility(View.INVISIBLE);
					} else {
						textLayout.setVisibility(View.VISIBLE);
					}
				}
			});
    		
    		// Show the author name
    		TextView text = (TextView) rootView.findViewById(R.id.text_IG);
    		text.setTypeface(tf);
    		text.setText(mImageAuthor);
    		
    	}
        return rootView;
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	// The bitmap is detached from the view before recycling, so the button never draws a
    	// recycled bitmap.
    	mImage.setImageBitmap(null);
    	if (mBitmap != null) {
    		mBitmap.recycle();
    		mBitmap = null;
    	}
    	
    	// Cleared so loader threads finishing later post nothing to the UI, and updateImage
    	// recycles their bitmap instead.
    	mActivity = null;
    }
    
    /**
     * Load the image asynchronously.
     */
    private void loadImage() {
		new Thread(new Runnable() {
			
			public void run() {
				
				// Load data from URL
				Bitmap bm = Functions.getImageBitmap(mImageUrl, 0);

				// The spinner is hidden below whether or not a bitmap arrived.
				if (bm != null) {
					mBitmap = bm;
					
					// Update the UI thread
					updateImage(bm);
				}
				
				// Hide the loading animation
				showLoading(false);
			}
		}).start();
    }
    
    /**
     * Load the image from disc asynchronously
     */
    private void loadImageFromDisc() {
		new Thread(new Runnable() {
			
			public void run() {
				
				// Load data from disc
				Bitmap bm = Functions.getImageBitmapFromDisc(mImagePath);
				
				if (bm != null) {
					mBitmap = bm;
					
					// Update the UI Thread
					updateImage(bm);
				}
				
				// Hide the loading animation
				showLoading(false);
			}
		}).start();
    }
    
    /**
     * Update the image in the UI thread.
     * @param bm Image to show
     */
    private void updateImage(final Bitmap bm) {
    	// mActivity is null once onDestroy has run. No view will show the bitmap then, so it is
    	// recycled right away.
    	if (mActivity != null) {
    		mActivity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					if (bm != null) {
						mImage.setImageBitmap(bm);
					}
				}
			});
    	} else {
    		if (bm != null) {
    			bm.recycle();
    		}
    	}
    }
    
    /**
     * Update the loading animation in the UI thread.
     * @param showed True if it's visible, false otherwise
     */
    private void showLoading(final boolean showed) {
    	// Once onDestroy has run, nothing is posted.
    	if (mActivity != null) {
    		mActivity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					mLoading.setVisibility(showed ? View.VISIBLE : View.INVISIBLE);
				}
			});
    	}
    }
}
