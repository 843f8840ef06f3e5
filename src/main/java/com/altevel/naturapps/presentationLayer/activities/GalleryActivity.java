/*
 * Shows a route's images as swipeable pages, one ScreenSlidePageFragment for each entry in the
 * route's image list. The route comes from the launching intent under ROUTE_EXTRA, and a home
 * button returns to MainActivity.
 */
package com.altevel.naturapps.presentationLayer.activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.altevel.naturapps.R;
import com.altevel.naturapps.dataLayer.Image;
import com.altevel.naturapps.dataLayer.Route;
import com.altevel.naturapps.presentationLayer.customComponents.ScreenSlidePageFragment;
import com.altevel.naturapps.utils.TypefacesManager;

public class GalleryActivity extends BaseFragmentActivity {

    public static final String ROUTE_EXTRA = "ROUTE_EXTRA";

    /**
     * Read once in onCreate and used by the pager adapter for both the page count and each page's
     * image.
     */
    private Route mRoute;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery_activity);

        //Obtenemos parametros extra
        Bundle extras = getIntent().getExtras();
        mRoute = extras.getParcelable(ROUTE_EXTRA);
        //Obtenemos la fuentes
        Typeface lightFont = TypefacesManager.get("fonts/AdventPro-Light.ttf");
        //Obtenemos la referencia al boton y le asignamos la fuente, propiedades...
        Button naturappsBT = (Button) findViewById(R.id.naturapps_button_GA);
        naturappsBT.setTypeface(lightFont);
        naturappsBT.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent mainActivity = new Intent(GalleryActivity.this, MainActivity.class);
                mainActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                GalleryActivity.this.startActivity(mainActivity);
                GalleryActivity.this.finish();
            }
        });
        ViewPager pager = (ViewPager) findViewById(R.id.pager_GA);
        // FragmentStatePagerAdapter may destroy off-screen page fragments and keep only their
        // saved state, so pages are rebuilt through getItem as the user swipes.
        PagerAdapter adapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);
    }

    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {

        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Position runs from 0 to getCount()-1, so with three images pages 0, 1 and 2 map to
            // list entries 0, 1 and 2. Each page gets the image's path, URL and author.
            Image img = mRoute.getImageList().get(position);
            return ScreenSlidePageFragment.createFragment(GalleryActivity.this, img.getPath(), img.getUrl(), img.getAuthor());
        }

        @Override
        public int getCount() {
            // An empty image list yields a pager with no pages.
            return mRoute.getImageList().size();
        }

    }

}
