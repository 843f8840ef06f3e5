package com.altevel.naturapps.presentationLayer.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altevel.naturapps.R;
import com.altevel.naturapps.dataLayer.DataManager;
import com.altevel.naturapps.dataLayer.Poi;
import com.altevel.naturapps.dataLayer.PoiInformation;
import com.altevel.naturapps.utils.Functions;
import com.altevel.naturapps.utils.TypefacesManager;

/**
 * Activity for that shows the details of an Point of Interest.
 */
public class PoiDetailActivity extends BaseActivity {
	
	/**
	 * Key under which callers must put the Parcelable Poi; onCreate reads it with no null check,
	 * so starting this activity without it fails.
	 */
	public final static String POI_EXTRA = "POI_EXTRA";
	
	private Poi mPoi;
	
	private Bitmap mBitmap;
	
	private ImageButton mPoiImage;
		
	@Override                                     
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.poi_detail_activity);
		
		mPoi = getIntent().getExtras().getParcelable(POI_EXTRA);	
		
		// Carga de fuentes
		Typeface lightFont = TypefacesManager.get("fonts/AdventPro-Light.ttf");
		Typeface mediumFont = TypefacesManager.get("fonts/AdventPro-Medium.ttf");
		
		// Boton de todas las rutas
    	Button naturappsTitle = (Button)findViewById(R.id.naturapps_button_PDA);
    	naturappsTitle.setTypeface(lightFont);
    	naturappsTitle.setOnClickListener(new View.OnClickListener() {				
			public void onClick(View v) {
				Intent intent = new Intent(PoiDetailActivity.this, MainActivity.class);
				// CLEAR_TOP goes back to the existing MainActivity and drops the activities above
				// it. finish() also closes this screen.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		});
		
    	// Titulo del punto de interes
    	TextView title = (TextView)findViewById(R.id.title_poi_PDA);
    	title.setTypeface(mediumFont);
    	// The info map must have an entry for the current language, or get() returns null and
    	// getName() throws. The same applies to the description below.
    	title.setText(mPoi.getPoiInformationMap().get(DataManager.getSingleton().getLang()).getName());
    	
    	// Descripcion del punto de interes
    	WebView descriptionText = (WebView)findViewById(R.id.description_poi_PDA);
    	String html = mPoi.getPoiInformationMap().get(DataManager.getSingleton().getLang()).getDescription();
    	// The description is loaded as an HTML string in UTF-8, with no base URL and no history
    	// URL.
    	descriptionText.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
    	Functions.selectCorrectWebviewFontSize(this, descriptionText);
    	
    	// Layout de la informacion del punto de interes. Para posteriormente
    	// mostrar o esconder.
    	final LinearLayout poiInformationLayout = (LinearLayout)findViewById(R.id.poi_information_PDA);
    	
		// Imagen del punto de interés. El boton es para poder mostrar y esconder
    	// la informacion, cuando se toque la imagen.
    	mPoiImage = (ImageButton)findViewById(R.id.image_PDA);
    	// The bitmap is loaded on a background thread, so the screen shows before the image is
    	// ready.
    	loadImage();    	
    	mPoiImage.setOnClickListener(new View.OnClickListener() {
  			public void onClick(View v) {
  			// INVISIBLE rather than GONE keeps the layout's space, so the image does not move when
  			// the info is toggled.
  			if (poiInformationLayout.isShown()) {
      			poiInformationLayout.setVisibility(View.INVISIBLE);
      		}
      		else {
      			poiInformationLayout.setVisibility(View.VISIBLE);
      		}
  			}
		});
	}
 
	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Clearing the field after recycle() keeps a second call from touching a recycled bitmap.
		if (mBitmap != null) {
			mBitmap.recycle();
			mBitmap = null;
		}
	}
    
    /**
     * Loads the image of this POI.
     */
    private void loadImage() {
		 Thread thread = new Thread(new Runnable() {
				public void run() {
					// A null path or a failed decode skips updateImage, so the button keeps its
					// layout default.
					if (mPoi.getImage().getPath() != null) {
						Bitmap bm = Functions.getImageBitmapFromDisc(mPoi.getImage().getPath());
						if (bm != null) {
							updateImage(bm);
						}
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
				// The field is written on the UI thread, the same thread onDestroy runs on.
				mBitmap = bm;
				mPoiImage.setImageBitmap(bm);
				// Portrait and square images are centred. Landscape ones are scaled and aligned to
				// the top-left.
				if (bm.getHeight() >= bm.getWidth()) {
					mPoiImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
				}
				else {
					mPoiImage.setScaleType(ImageView.ScaleType.FIT_START);
				}
			}
		});
    }
}
