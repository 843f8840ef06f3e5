/*
 * Shows the routes from DataManager's last search as a list, under a header with the user's Tapjoy
 * points or pro status and buttons to the main screen, the route map search and the purchase
 * screen. Rows are built by the inner adapter, which loads each route's first image on its own
 * background thread, from disk when a path is set and from its URL otherwise. Images are decoded
 * at the size of the first row image once it has been laid out, and the list is refreshed on the
 * UI thread as each bitmap arrives. The activity listens for point changes only between onResume
 * and onPause, and on destroy it recycles the cached bitmaps.
 */
package com.altevel.naturapps.presentationLayer.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altevel.naturapps.R;
import com.altevel.naturapps.dataLayer.DataManager;
import com.altevel.naturapps.dataLayer.Image;
import com.altevel.naturapps.dataLayer.Route;
import com.altevel.naturapps.dataLayer.RouteInformation;
import com.altevel.naturapps.thirdparties.tapjoy.TapjoyManager;
import com.altevel.naturapps.utils.Functions;
import com.altevel.naturapps.utils.LocationService;
import com.altevel.naturapps.utils.TypefacesManager;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class RouteListActivity extends BaseActivity implements TapjoyManager.TapjoyObserver {

	/**
	 * Assigned in onCreate before the first updatePoints call; onResume and the Tapjoy callbacks
	 * also write to it.
	 */
	private TextView mPointsText;
	/**
	 * Stays null when the last search gave no routes, which is why onResume checks it before
	 * notifying.
	 */
	private MyArrayAdapter mAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.route_list_activity);
		
		// Load typefaces
		Typeface lightFont = TypefacesManager.get("fonts/AdventPro-Light.ttf");
		Typeface mediumFont = TypefacesManager.get("fonts/AdventPro-Medium.ttf");
		Typeface regularFont = TypefacesManager.get("fonts/AdventPro-Regular.ttf");
				
		// Button naturapps
		Button naturappsBT = (Button) findViewById(R.id.naturapps_button_RLA);
		naturappsBT.setTypeface(lightFont);
		naturappsBT.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RouteListActivity.this, MainActivity.class);
				// CLEAR_TOP closes any activities above an existing MainActivity in the task, and
				// finishing here also removes this screen.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				RouteListActivity.this.finish();
			}
		});
		
		// Button map
		ImageButton mapBT = (ImageButton) findViewById(R.id.map_button_RLA);
		mapBT.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RouteListActivity.this, MapSearchActivity.class);
				intent.putExtra(MapSearchActivity.TYPE_MAP_EXTRA, MapSearchActivity.TYPE_SEARCH_ROUTES);
				startActivity(intent);
			}
		});
		
		// Points
        mPointsText = (TextView) findViewById(R.id.points_text_RLA);
        mPointsText.setTypeface(mediumFont);
		updatePoints();
		
		// More Points
        Button morePointsBT = (Button) findViewById(R.id.more_points_button_RLA);
        morePointsBT.setTypeface(regularFont);
        morePointsBT.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RouteListActivity.this, InAppPurchaseActivity.class);
				startActivity(intent);
			}
		});
        // INVISIBLE rather than GONE keeps the button's space in the layout for pro users.
        if (DataManager.getSingleton().getUser().isPro()) {
        	morePointsBT.setVisibility(View.INVISIBLE);
        }
        
		// ListView and Adapter
		ListView mListView = (ListView) findViewById(R.id.route_list_RLA);
		if (mListView.getAdapter() != null) {
			// Clear adpter
			((MyArrayAdapter)mListView.getAdapter()).clear();
		}
		// With a null or empty result, no adapter is attached and the dialog's OK button takes the
		// user back.
		if (DataManager.getSingleton().getLastSearchRouteList() == null || DataManager.getSingleton().getLastSearchRouteList().isEmpty()) {
			// NO HAY RESULTADOS
			showAlertListEmpty();
		}
		else {
			// List adapter
			mAdapter = new MyArrayAdapter(this, android.R.layout.simple_list_item_1, 
					DataManager.getSingleton().getLastSearchRouteList());
			mListView.setAdapter(mAdapter);
		}
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long id) {
				// If the route has already been bought, the copy stored in the bought map under
				// the same ID is sent instead, and LOCAL_DATA_EXTRA is set to true.
				Route r = (Route) adapter.getItemAtPosition(position);
				boolean isLocalRoute = false;
				if (DataManager.getSingleton().getBoughtRouteMap().containsKey(r.getID())) {
					r = DataManager.getSingleton().getBoughtRouteMap().get(r.getID());
					isLocalRoute = true;
				}
				Intent intent = new Intent(RouteListActivity.this, RouteDetailActivity.class);
				intent.putExtra("ROUTE_EXTRA", r);
				intent.putExtra("LOCAL_DATA_EXTRA", isLocalRoute);
				startActivity(intent);
			}
		});
		
		// GPS enable?
		if (DataManager.getSingleton().getUserLocation() == null) {
			showAlertNoGPS();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Add Tapjoy observer
		TapjoyManager.getSingleton().addObserver(this);
		
		// Update Adapter
		if (mAdapter != null) {
			// Rebinds every visible row, so bought, downloaded and image state that changed while
			// the user was on another screen is shown on return.
			mAdapter.notifyDataSetChanged();
		}
		
        updatePoints();
	}

	@Override
    protected void onPause() {
        super.onPause();
        // Remove Tapjoy observer
		TapjoyManager.getSingleton().removeOberver(this);
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ListView mListView = (ListView) findViewById(R.id.route_list_RLA);
		// Bitmaps are recycled before clearing. clear() removes the items from the list the
		// adapter was built with, which is the DataManager's last-search list, so it runs only
		// when the screen is left for good and not when it is recreated.
		if (mListView.getAdapter() != null) {
			// Recycle adapter images
			((MyArrayAdapter)mListView.getAdapter()).recycleBitmaps();
			// Clear adpter
			if (isFinishing())
				((MyArrayAdapter)mListView.getAdapter()).clear();
		}
	}
	
	// Received tapjoy points
	@Override
	public void onReceiveTapjoyPoints(final int totalPoints) {
		// runOnUiThread runs updatePoints on the UI thread, at once if the caller is already on
		// it, so the label is only changed from there.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				updatePoints();
			}
		});
	}
	
	@Override
	public void onReceiveTapjoyPointsIncrease(final int amount) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				updatePoints();
			}
		});
	}
	
	//--------------------------------------------------------------------------------------
	// MyArrayAdapter
	//--------------------------------------------------------------------------------------
	private class MyArrayAdapter extends ArrayAdapter<Route>{
		
		/**
		 * One BitmapImage per list position, created the first time getView binds that position;
		 * the key is the position, not the route ID.
		 */
		private SparseArray<BitmapImage> mImages;
		private Context mContext;
		private LayoutInflater mInflater;
		/**
		 * Milliseconds between polls while the loader threads wait for the image view to be
		 * measured.
		 */
		private static final long SLEEP_TIME = 10;
		/**
		 * The first row image view bound; its measured size is the decode size for every route
		 * image.
		 */
		private ImageView mImageView = null;
		/**
		 * Width and height stay 0 until that view has been laid out, and both loaders poll until
		 * both values are non-zero.
		 */
		private int mImageWith = 0;
		private int mImageHeight = 0;
		private Typeface mSemiBoldFont;
		private Typeface mMediumFont;

		public MyArrayAdapter(Context context, int textViewResourceId,
				ArrayList<Route> objects) {
			super(context, textViewResourceId, objects);
			// Initial capacity only, equal to the number of routes.
			mImages = new SparseArray<BitmapImage>(objects.size());
			mContext = context;
			mSemiBoldFont = TypefacesManager.get("fonts/AdventPro-SemiBold.ttf");
			mMediumFont = TypefacesManager.get("fonts/AdventPro-Medium.ttf");
			
			mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				view = mInflater.inflate(R.layout.route_row, parent, false);
			}
			
			Route r = getItem(position);
			if (r != null) {
				
				// Image
				ImageView image = (ImageView) view.findViewById(R.id.image_RR);
				if (mImageView == null) mImageView = image;
				ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar_RR);
				
				// A cached bitmap is shown directly. Otherwise, if the route has images, a white
				// placeholder and a spinner are shown, and a load starts only when none is
				// running. isInProccess stops a second thread for the same position when the row
				// is rebound mid-load.
				BitmapImage bitmapImage = mImages.get(position);
				if (bitmapImage == null) {
					// Create instance image
					bitmapImage = new BitmapImage();
					// Put in Sparse
					mImages.put(position, bitmapImage);
				}
				if (bitmapImage.bitmap != null) {
					image.setImageBitmap(bitmapImage.bitmap);
					progressBar.setVisibility(View.INVISIBLE);
				}
				else if (!r.getImageList().isEmpty()) {
					image.setImageResource(R.color.white);
					progressBar.setVisibility(View.VISIBLE);
					if (!bitmapImage.isInProccess) {
						bitmapImage.isInProccess = true;
						mImages.put(position, bitmapImage);
						// The image is not loaded yet
						if (r.getImageList().get(0).getPath() != null &&
								r.getImageList().get(0).getPath().length() > 0) {
							// Load image from disc
							loadImageFromDisc(r.getImageList().get(0).getPath(), position);
						}
						else {
							// Load image from net
							loadImage(r.getImageList().get(0).getUrl(), position);
						}
					}
				}
				else {
					// Routes with no images get a blank image and no spinner.
					image.setImageResource(R.color.white);
					progressBar.setVisibility(View.INVISIBLE);
				}
				
				// Name
				TextView nameText = (TextView) view.findViewById(R.id.route_name_text_RR);
				nameText.setTypeface(mSemiBoldFont);
				// Expects the route's information map to have an entry for DataManager's current
				// language; the municipality below is looked up the same way.
				nameText.setText(r.getRouteInformationMap().
						get(DataManager.getSingleton().getLang()).getName());
				
				// Municipality
				TextView municipalityText = (TextView) view.findViewById(R.id.route_location_text_RR);
				municipalityText.setTypeface(mSemiBoldFont);
				municipalityText.setText(r.getRouteInformationMap().
						get(DataManager.getSingleton().getLang()).getMunicipality());
				
				// Car Km
				TextView carKmText = (TextView) view.findViewById(R.id.car_km_text_RR);
				carKmText.setTypeface(mSemiBoldFont);
				if (DataManager.getSingleton().getUserLocation() != null) {
					// The result is rounded to whole kilometres before formatting, so 12.6 km
					// shows as 13.
					double distance = LocationService.distanceKmBetweenTwoWorldPoints(
							r.getGeoposition(), 
							DataManager.getSingleton().getUserLocation());
					String carKm = String.format(mContext.getResources().getString(R.string.km), 
							String.valueOf((int) Math.round(distance)));
					carKmText.setText(carKm);
				}
				else {
					carKmText.setText("-");
				}
				
				// In Mobile
				RelativeLayout inMobileLayout = (RelativeLayout) view
						.findViewById(R.id.in_mobile_layout_RR);
				TextView inMobileText = (TextView) view
						.findViewById(R.id.in_mobile_text_RR);
				inMobileText.setTypeface(mMediumFont);
				
				// In Mobile i Free
				if (r.isUpdated()) {
					// In Mobile but need be updated
					inMobileLayout.setVisibility(View.VISIBLE);
					inMobileText.setText(R.string.in_mobile_update);
				}
				else if (r.isDownloaded()) {
					// In Mobile
					inMobileLayout.setVisibility(View.VISIBLE);
					inMobileText.setText(R.string.in_mobile);
				}
				else {
					if ((!DataManager.getSingleton().getUser().isPro() && r.getPrice() > 0) ||
							r.isBought()) {
						// Online
						inMobileLayout.setVisibility(View.INVISIBLE);
					}
					else {
						// Free
						inMobileLayout.setVisibility(View.VISIBLE);
						inMobileText.setText(R.string.free);
					}
				}
				
				// Kilometres
				TextView kmText = (TextView) view.findViewById(R.id.km_text_RR);
				kmText.setTypeface(mSemiBoldFont);
				// "#.#" keeps at most one decimal and drops a trailing zero, so 12.34 becomes
				// "12.3" and 5.0 becomes "5".
				DecimalFormat df = new DecimalFormat("#.#");
				String km = String.format(mContext.getResources().getString(R.string.km), 
						df.format(r.getDistance()));
				kmText.setText(km);
				
				// Hours
				TextView hoursText = (TextView) view.findViewById(R.id.hours_text_RR);
				hoursText.setTypeface(mSemiBoldFont);
				// Duration is in minutes split into h:mm; 135 gives 2:15, and because hours wrap
				// at 24, 1500 gives 1:00.
				int minutes = r.getDuration()%60;
				int hours = (r.getDuration()/60)%24;
				String h = String.valueOf(hours) + ":" + String.format("%02d", minutes);
				hoursText.setText(h);
				
				// Difficulty image
				ImageView difficultyImage = (ImageView) view.findViewById(R.id.difficulty_image_RR);
				// Difficulty values other than these four constants leave the image view
				// untouched.
				switch (r.getDifficulty()) {
				case Route.ROUTE_DIFFICULTY_VERY_EASY:
					// Very Easy
					difficultyImage.setImageResource(R.drawable.very_easy_route);
					break;
				case Route.ROUTE_DIFFICULTY_EASY:
					// Easy
					difficultyImage.setImageResource(R.drawable.easy_route);
					break;
				case Route.ROUTE_DIFFICULTY_MEDIUM:
					// Medium
					difficultyImage.setImageResource(R.drawable.medium_route);
					break;
				case Route.ROUTE_DIFFICULTY_HARD:
					// Hard
					difficultyImage.setImageResource(R.drawable.hard_route);
					break;
				default:
					break;
				}
			}
			
			return view;
		}
		
		/**
		 * Recycle Bitmaps
		 */
		public void recycleBitmaps() {
			// Entries stay in the array with a null bitmap and isInProccess unchanged, so a later
			// getView for that position can start a new load.
			for (int i = 0; i < mImages.size(); i++) {
				if (mImages.valueAt(i).bitmap != null) {
					mImages.valueAt(i).bitmap.recycle();
					mImages.valueAt(i).bitmap = null;
				}
			}
		}
		
		/**
		 * Load image from URL
		 */
		private void loadImage(final String url, final int position) {

			// The background thread first polls until the shared image view reports a size, then
			// decodes the image at that size.
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Wait until the image view has been measured
					while (mImageWith == 0
							|| mImageHeight == 0) {
						initImageSize();
						if (mImageHeight == 0
								|| mImageWith == 0) {
							try {
								Thread.sleep(SLEEP_TIME);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
					// isInProccess is cleared even when decoding returns null, so the next bind of
					// that row tries the load again. The list is refreshed only when a bitmap was
					// obtained.
					Bitmap b = Functions.getImageBitmap(url, 1, mImageWith,
							mImageHeight);
					// Register bitmap
					BitmapImage bitmapImage = mImages.get(position);
					bitmapImage.isInProccess = false;
					bitmapImage.bitmap = b;
					mImages.put(position, bitmapImage);
					// Update ImageView
					if (b != null)
						updateImageView();
				}
			}).start();
		}
		
		/**
		 * Load Image from Disc
		 */
		private void loadImageFromDisc(final String path, final int position) {

			new Thread(new Runnable() {
				@Override
				public void run() {
					// Wait until the image view has been measured
					while (mImageWith == 0
							|| mImageHeight == 0) {
						initImageSize();
						if (mImageHeight == 0
								|| mImageWith == 0) {
							try {
								Thread.sleep(SLEEP_TIME);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
					// Same flow as loadImage, reading the file at path instead of downloading.
					Bitmap b = Functions.getImageBitmapFromDisc(path,
							mImageWith, mImageHeight);
					// Register bitmap
					BitmapImage bitmapImage = mImages.get(position);
					bitmapImage.isInProccess = false;
					bitmapImage.bitmap = b;
					mImages.put(position, bitmapImage);
					// Update ImageView
					if (b != null)
						updateImageView();
				}
			}).start();
		}
		
		/**
		 * Refresh the list on the UI thread
		 */
		private void updateImageView() {
			// notifyDataSetChanged must run on the UI thread; it rebinds the visible rows, and
			// getView then finds the new bitmap in mImages.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					notifyDataSetChanged();
				}
			});
		}
		
		/**
		 * Read the size of the first image view
		 */
		private void initImageSize() {
			// Before the first row is bound this does nothing, and getHeight and getWidth return 0
			// until layout, which keeps the loaders waiting.
			if (mImageView != null) {
				mImageHeight = mImageView.getHeight();
				mImageWith = mImageView.getWidth();
			}
		}

		// Bitmap image structure 
		private class BitmapImage {
			/**
			 * True from the moment a load is started in getView until its thread stores the
			 * result.
			 */
			public boolean isInProccess = false;
			public Bitmap bitmap = null;
		}
	}
	
	//--------------------------------------------------------------------------------------
	// Alert NO GPS
	//--------------------------------------------------------------------------------------
	private void showAlertNoGPS() {
	}
	
	//--------------------------------------------------------------------------------------
	// No result of search
	//--------------------------------------------------------------------------------------
	private void showAlertListEmpty() {
		// The OK button calls onBackPressed, so confirming an empty search leaves this screen.
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(getString(R.string.ups));
		dialog.setMessage(getString(R.string.no_result_search));
		dialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				onBackPressed();
			}
		});
		dialog.show();
	}

	//--------------------------------------------------------------------------------------
	// Update Points
	//--------------------------------------------------------------------------------------
	private void updatePoints() {
		// Pro users see a fixed label. Others see their Tapjoy point count inserted into the
		// user_points_2 format string, read from DataManager's user each time.
		if (DataManager.getSingleton().getUser().isPro()) {
			// ¿Es PRO user?
			mPointsText.setText(getResources().getString(R.string.pro_user));
		}
		else {
			// Free user...
			String points = String.format(getResources()
	                .getString(R.string.user_points_2), 
	                String.valueOf(DataManager.getSingleton().getUser().getTapjoyPoints()));
			mPointsText.setText(points);
		}
	}
}
