/*
 * Shows a route's offline map from an MBTiles file, with the route's start, end and POI markers,
 * the user's GPS position and an optional compass mode that rotates the map. onCreate builds the
 * map view and its overlays, and wires buttons to center the map, toggle the compass or jump to
 * the user. The first onResume computes the minimum zoom on a background thread once the view has
 * been laid out, then hides the loading screen. Location, compass and accelerometer listeners are
 * started in onResume and stopped in onPause, and the accelerometer events act as a tick that
 * copies the compass heading onto the map.
 */
package com.altevel.naturapps.presentationLayer.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.altevel.naturapps.R;
import com.altevel.naturapps.dataLayer.Poi;
import com.altevel.naturapps.dataLayer.Route;
import com.altevel.naturapps.presentationLayer.customComponents.CustomItemizedIconOverlay;
import com.altevel.naturapps.thirdparties.mbtiles.BoundedMapView;
import com.altevel.naturapps.thirdparties.mbtiles.MBTileProvider;
import com.altevel.naturapps.thirdparties.mbtiles.MBTileSource;
import com.altevel.naturapps.utils.MyOnItemGestureListener;
import com.altevel.naturapps.utils.TypefacesManager;

import java.io.File;
import java.util.ArrayList;

import org.osmdroid.DefaultResourceProxyImpl;
import org.osmdroid.api.IMapController;
import org.osmdroid.tileprovider.IRegisterReceiver;
import org.osmdroid.util.BoundingBoxE6;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.OverlayItem;
import org.osmdroid.views.overlay.compass.CompassOverlay;
import org.osmdroid.views.overlay.compass.InternalCompassOrientationProvider;
import org.osmdroid.views.overlay.mylocation.GpsMyLocationProvider;
import org.osmdroid.views.overlay.mylocation.MyLocationNewOverlay;

/**
 * Implements IRegisterReceiver so the activity can be passed to the tile provider as its Context.
 */
public class RouteMapActivity extends BaseActivity implements IRegisterReceiver {

    /**
     * Intent extra key under which the Parcelable Route to display must be supplied; onCreate
     * reads it without a null check.
     */
    public static final String ROUTE_EXTRA = "ROUTE_EXTRA";

    /**
     * Polling interval used by initMap while waiting for the map view to receive a size.
     */
    private static final long SLEEP_TIME = 5; // in millis
    /**
     * The map is only rotated when the compass heading differs from the last applied angle by more
     * than this many degrees.
     */
    private static final float MIN_ROTATION = 4; // in degrees


    /**
     * Geographic limits of the tile source; stays null when the source does not define all four
     * limits, which disables scroll limits, the min zoom search and every isUserInRoute check.
     */
    private BoundingBoxE6 mBoundingBoxE6;
    /**
     * North-west and south-east corners of the bounding box, used by calculateMinZoom to test
     * which corners are visible.
     */
    private GeoPoint mUpLeftPoint;
    private GeoPoint mDownRightPoint;
    private Route mRoute;
    private BoundedMapView mMapView;
    private RelativeLayout mLoading;
    private IMapController mMapController;
    private InternalCompassOrientationProvider mInternalCompassOrientationProvider;
    private CompassOverlay mCompassOverlay;
    private MyLocationNewOverlay mMyLocationOverlay;
    private GpsMyLocationProvider mMyLocationProvider;
    /**
     * Last angle applied to the map by SensorListener, compared against the compass heading to
     * decide whether to rotate.
     */
    private float mLastOrientation;
    private MBTileProvider mMBTileProvider;
    /**
     * Only created when the route has a POI list, so every use is guarded by a null check.
     */
    private MyOnItemGestureListener mMyOnItemGestureListener;

    // Flag to know if it's a onTouch click event or a onTouch drag event
    private boolean mOnClickEvent = false;

    private SensorListener mSensorListener;

    /**
     * Ensures initMap runs on the first onResume only, after the view hierarchy exists.
     */
    private boolean mIsMapInitiated = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.route_map_activity);

        // Throws if the activity is started without extras, since getExtras() is dereferenced
        // directly.
        mRoute = getIntent().getExtras().getParcelable(ROUTE_EXTRA);

        // naturApps icon
        Typeface tf = TypefacesManager.get("fonts/AdventPro-Light.ttf");
        Button naturappsBT = (Button) findViewById(R.id.naturapps_button_RMA);
        naturappsBT.setTypeface(tf);
        naturappsBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RouteMapActivity.this, MainActivity.class);
                // CLEAR_TOP returns to an existing MainActivity instance instead of stacking a new
                // one, and finish removes this map screen as well.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });

        // open description button
        ImageButton descriptionButton = (ImageButton) findViewById(R.id.list_button_RMA);
        descriptionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RouteMapActivity.this, DescriptionActivity.class);
                intent.putExtra("ROUTE_EXTRA", mRoute);
                // Passes the same route back to the description screen, telling it not to run its
                // start scene.
                intent.putExtra("NEEDS_START_SCENE_EXTRA", false);
                startActivity(intent);
            }
        });

        // map
        final RelativeLayout mapLayout = (RelativeLayout) findViewById(R.id.map_layout_RMA);
        // createMap must run before the button listeners can fire, because they use the controller
        // and overlays it creates.
        mapLayout.addView(createMap());

        // center pois button
        ImageButton centerPoisBT = (ImageButton) findViewById(R.id.center_pois_button_RMA);
        centerPoisBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mMyOnItemGestureListener != null) {
                    // Hides any open POI balloon, disables compass mode so the rotation resets to
                    // north, then zooms out to show the whole area.
                    mMyOnItemGestureListener.hideBallon();
                }
                if (mCompassOverlay.isCompassEnabled())
                    compassEnable(false);
                minZoomAndCenterMap();
            }
        });

        // compass button
        ImageButton compassBT = (ImageButton) findViewById(R.id.compass_button_RMA);
        compassBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mMyOnItemGestureListener != null) {
                    mMyOnItemGestureListener.hideBallon();
                }
                // The compass can only be toggled while the user is inside the route bounds.
                if (isUserInRoute()) {
                    if (mMyLocationOverlay != null) {
                        // Toggles compass mode, which also switches location following on or off.
                        compassEnable(!mCompassOverlay.isCompassEnabled());
                    }
                } else
                    showNotice();
            }
        });

        // gps button
        ImageButton gpsBT = (ImageButton) findViewById(R.id.gps_button_RMA);
        gpsBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mMyOnItemGestureListener != null) {
                    mMyOnItemGestureListener.hideBallon();
                }
                if (mCompassOverlay.isCompassEnabled())
                    compassEnable(false);
                if (isUserInRoute())
                    mMapController.animateTo(mMyLocationOverlay.getMyLocation());
                else
                    showNotice();
            }
        });

        // The loading screen will appear while calculate the route and center it.
        mLoading = (RelativeLayout) findViewById(R.id.loading_RMA);
        // Stays visible until initMap finishes the min zoom calculation on the UI thread.
        mLoading.setVisibility(View.VISIBLE);

        // sensor stuff
        mSensorListener = new SensorListener();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Location updates are re-enabled on every resume because onPause disables them.
        if (mMyLocationOverlay != null)
            mMyLocationOverlay.enableMyLocation(mMyLocationProvider);

        if(!mIsMapInitiated) {
            // Runs here rather than in onCreate so the map view is attached and can be measured by
            // the polling thread.
            initMap();
            mIsMapInitiated = true;
        }

        // The compass left on when the screen was paused reads the sensor again.
        if (mCompassOverlay != null && mCompassOverlay.isCompassEnabled())
            mInternalCompassOrientationProvider.startOrientationProvider(mCompassOverlay);

        // sensor stuff
        SensorManager sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            // The accelerometer is used only as a regular event source; its values are ignored and
            // each event triggers a compass check in SensorListener.
            Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            if (sensor != null)
                sensorManager.registerListener(mSensorListener, sensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // sensor stuff
        SensorManager sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // Mirrors the registration in onResume so sensor events stop while the activity is not
        // visible.
        if (sensorManager != null && mSensorListener != null)
            sensorManager.unregisterListener(mSensorListener);

        if (mMyLocationOverlay != null) {
            mMyLocationOverlay.disableMyLocation();
        }

        // The compass stays on but stops reading the sensor until onResume.
        if (mCompassOverlay != null && mCompassOverlay.isCompassEnabled())
            mInternalCompassOrientationProvider.stopOrientationProvider();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Releases the tile cache and the provider's resources when the activity is destroyed.
        if (mMBTileProvider != null) {
            mMBTileProvider.clearTileCache();
            mMBTileProvider.onDestroy();
        }
    }

    /**
     * Loads the map, sets the provider for the data source, and load the pois.
     *
     * @return the MapView
     */
    private MapView createMap() {
        DefaultResourceProxyImpl resProxy = new DefaultResourceProxyImpl(this);
        File file = new File(mRoute.getMapPath());
        // Tiles come from the route's local MBTiles file at the path stored in the route.
        mMBTileProvider = new MBTileProvider(this, file);
        mMapView = new BoundedMapView(this, resProxy, mMBTileProvider);

        mMapView.setBuiltInZoomControls(false);
        // The map never downloads tiles, so it works offline using only the MBTiles file.
        mMapView.setUseDataConnection(false);
        mMapView.setMultiTouchControls(true);
        mMapView.setOnTouchListener(new MapTouchListener());

        // set map boundaries if the tile source has limits.
        MBTileSource mbTileSource = (MBTileSource) mMBTileProvider.getTileSource();
        // Double.MIN_VALUE marks an undefined limit; the bounding box is created only when all
        // four limits are present, otherwise scrolling is unbounded.
        if (mbTileSource.getLimitNorth() != Double.MIN_VALUE
                && mbTileSource.getLimitEast() != Double.MIN_VALUE
                && mbTileSource.getLimitSouth() != Double.MIN_VALUE
                && mbTileSource.getLimitWest() != Double.MIN_VALUE) {
            mBoundingBoxE6 = new BoundingBoxE6(
                    mbTileSource.getLimitNorth(), mbTileSource.getLimitEast(), mbTileSource.getLimitSouth(), mbTileSource.getLimitWest());
            mMapView.setScrollableAreaLimit(mBoundingBoxE6);
        }

        mMapController = mMapView.getController();

        // min zoom stuff
        if (mBoundingBoxE6 != null) {
            // Corners are taken from the box edges, for example north and west give the upper left
            // point used by calculateMinZoom.
            mUpLeftPoint = new GeoPoint(mBoundingBoxE6.getLatNorthE6(), mBoundingBoxE6.getLonWestE6());
            mDownRightPoint = new GeoPoint(mBoundingBoxE6.getLatSouthE6(), mBoundingBoxE6.getLonEastE6());
        }

        // set zoom to min
        mMapController.setZoom(mMBTileProvider.getMinimumZoomLevel());

        // center
        if (mBoundingBoxE6 != null)
            mMapController.setCenter(mBoundingBoxE6.getCenter());
        else
            mMapController.setCenter(new GeoPoint(mRoute.getGeoposition().getLatitude(), mRoute.getGeoposition().getLongitude()));

        // set the layout params
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
        mMapView.setLayoutParams(params);

        // Overlays are added after zoom and center are set; later overlays are drawn above earlier
        // ones, so the user location marker ends up on top.
        addOverlayItems();

        return mMapView;
    }

    /**
     * Add the layouts (pois, user icon, ...)
     */
    private void addOverlayItems() {
        if (mMapView != null) {

            // The compass overlay is added first, before any markers, and its orientation provider
            // is kept in a field so onResume and onPause can start and stop it.
            mInternalCompassOrientationProvider = new InternalCompassOrientationProvider(this);
            mCompassOverlay = new CompassOverlay(this, mInternalCompassOrientationProvider, mMapView, mMapView.getResourceProxy());
            mMapView.getOverlays().add(mCompassOverlay);

            // Route start point

            if (mRoute.getStartPoint() != null) {
                GeoPoint geoPoint = new GeoPoint(mRoute.getStartPoint().getLatitude(), mRoute.getStartPoint().getLongitude());
                boolean addPoint = true;
                // A start point outside the tile bounds is skipped; without a bounding box it is
                // always shown.
                if (mBoundingBoxE6 != null)
                    addPoint = mBoundingBoxE6.contains(geoPoint);
                if (addPoint) {
                    ArrayList<OverlayItem> startOverlayItemList = new ArrayList<>();
                    OverlayItem overlayItem = new OverlayItem("", "", geoPoint);
                    startOverlayItemList.add(overlayItem);
                    CustomItemizedIconOverlay startIconOverlay =
                            new CustomItemizedIconOverlay(this, CustomItemizedIconOverlay.INIT_POINT,
                                    startOverlayItemList, mMapView.getResourceProxy(), null);
                    mMapView.getOverlays().add(startIconOverlay);
                }
            }

            // Route poi's

            if (mRoute.getPoiList() != null) {
                ArrayList<OverlayItem> overlayItemList = new ArrayList<>();

                int pos = 0;
                for (Poi poi : mRoute.getPoiList()) {
                    GeoPoint geoPoint = new GeoPoint(poi.getGeoposition().getLatitude(), poi.getGeoposition().getLongitude());
                    // The item uid is the POI's index in the route list, so the third POI gets
                    // "2"; an empty list still produces an overlay with no items.
                    OverlayItem overlayItem = new OverlayItem(String.valueOf(pos), "", "", geoPoint);
                    overlayItemList.add(overlayItem);
                    pos++;
                }
                // Receives the compass overlay along with the map and route, and is the only
                // marker overlay given a gesture listener; start and end markers get null.
                mMyOnItemGestureListener = new MyOnItemGestureListener(this, mMapView, mRoute, mCompassOverlay);
                CustomItemizedIconOverlay itemizedIconOverlay =
                        new CustomItemizedIconOverlay(this, CustomItemizedIconOverlay.POI, overlayItemList, mMapView.getResourceProxy(), mMyOnItemGestureListener);
                mMapView.getOverlays().add(itemizedIconOverlay);
            }

            // Route end point

            if (mRoute.getEndPoint() != null) {
                GeoPoint geoPoint = new GeoPoint(mRoute.getEndPoint().getLatitude(), mRoute.getEndPoint().getLongitude());
                boolean addPoint = true;
                // Same bounds rule as the start point: the end marker is only added when it lies
                // inside the bounding box.
                if (mBoundingBoxE6 != null)
                    addPoint = mBoundingBoxE6.contains(geoPoint);
                if (addPoint) {
                    ArrayList<OverlayItem> endOverlayItemList = new ArrayList<>();
                    OverlayItem overlayItem = new OverlayItem("", "", geoPoint);
                    endOverlayItemList.add(overlayItem);
                    CustomItemizedIconOverlay endIconOverlay =
                            new CustomItemizedIconOverlay(this, CustomItemizedIconOverlay.END_POINT,
                                    endOverlayItemList, mMapView.getResourceProxy(), null);
                    mMapView.getOverlays().add(endIconOverlay);
                }
            }

            // The location provider is stored separately so onResume can re-enable the overlay
            // with the same provider.
            mMyLocationProvider = new GpsMyLocationProvider(this);
            mMyLocationOverlay = new MyLocationNewOverlay(this, mMyLocationProvider, mMapView);
            mMapView.getOverlays().add(mMyLocationOverlay);
        }
    }

    /**
     * Minimizes the zoom and centers the map
     */
    private void minZoomAndCenterMap() {
        // With bounds, zooms so the box's latitude and longitude spans fit and animates to its
        // center; without bounds, uses the view's min zoom and the route geoposition.
        if (mBoundingBoxE6 != null) {
            mMapController.zoomToSpan(mBoundingBoxE6.getLatitudeSpanE6(), mBoundingBoxE6.getLongitudeSpanE6());
            mMapController.animateTo(mBoundingBoxE6.getCenter());
        } else {
            mMapController.setZoom(mMapView.getMinZoomLevel());
            mMapController.animateTo(new GeoPoint(mRoute.getGeoposition().getLatitude(), mRoute.getGeoposition().getLongitude()));
        }
    }

    /**
     * @return true if the user is in the route bounds.
     */
    private boolean isUserInRoute() {
        // Returns false when there is no bounding box or no location fix yet, so the compass and
        // GPS buttons then show the notice.
        boolean ret = false;
        GeoPoint userPoint = mMyLocationOverlay.getMyLocation();
        if (mBoundingBoxE6 != null && userPoint != null)
            ret = mBoundingBoxE6.contains(userPoint);
        return ret;
    }

    /**
     * Shows a dialog warning, that the user is not in the route scope.
     */
    private void showNotice() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(getString(R.string.route_scope_title));
        dialog.setMessage(getString(R.string.route_scope_text));
        // The OK button has no listener, so pressing it only dismisses the dialog.
        dialog.setPositiveButton(getString(R.string.ok), null);
        dialog.show();
    }

    /**
     * Init the map correctly.
     */
    private void initMap() {
        // Without a bounding box there is no min zoom to compute, so the loading screen is hidden
        // immediately.
        if (mBoundingBoxE6 != null)
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Polls every SLEEP_TIME ms until the map view reports a positive width or
                    // height, since projections need a laid-out view.
                    while (mMapView.getHeight() <= 0 && mMapView.getWidth() <= 0)
                        try {
                            Thread.sleep(SLEEP_TIME);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                    // The zoom calculation and the visibility change touch views, so they are
                    // posted back to the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            calculateMinZoom();
                            mLoading.setVisibility(View.INVISIBLE);
                        }
                    });
                }
            }).start();
        else
            mLoading.setVisibility(View.INVISIBLE);
    }

    /**
     * Calculate the min zoom.
     */
    private void calculateMinZoom() {
        // Searches upward from the provider's minimum zoom for the first level at which neither
        // bounding box corner lies strictly inside the view, and makes that the map's minimum
        // zoom.
        int currentZoom = mMBTileProvider.getMinimumZoomLevel();
        boolean inside = true;
        while (inside) {
            // Each pass tries the next level, so the result is at least one above the provider
            // minimum; for example with minimum 10, if both corners are visible at 11 and both off
            // screen at 12, the minimum becomes 12.
            currentZoom++;
            // Reaching the provider's maximum level stops the search at that level.
            if (currentZoom < mMBTileProvider.getMaximumZoomLevel()) {
                mMapController.setZoom(currentZoom);
                mMapController.setCenter(mBoundingBoxE6.getCenter());
                if (mUpLeftPoint != null) {
                    Point upLeftPoint = pointFromGeoPoint(mUpLeftPoint);
                    // The loop continues while the upper left corner is visible, or while it is
                    // hidden but the lower right corner is still visible; it stops once both are
                    // off screen.
                    if (upLeftPoint == null) {
                        if (mDownRightPoint != null) {
                            // we don't need to calculate the upper left
                            // point of the mimBoundedMapView, because it
                            // has got the origin, so if the point is
                            // visible then it's in the visible area.
                            Point downRightPoint = pointFromGeoPoint(mDownRightPoint);
                            if (downRightPoint == null)
                                inside = false;
                        } else
                            inside = false;
                    }
                } else
                    inside = false;
            } else
                inside = false;
        }
        // Applied again after the loop because the final level, including the maximum, was not
        // always set inside it.
        mMapController.setZoom(currentZoom);
        mMapController.setCenter(mBoundingBoxE6.getCenter());
        mMapView.setMinZoomLevel(currentZoom);
    }

    /**
     * @param gp
     * @return Returns the geopoint in terms of pixels concerning to the MapView.
     */
    private Point pointFromGeoPoint(GeoPoint gp) {
        // Projects the point to map pixels and subtracts the pixel of the view's top-left corner
        // to get coordinates relative to the view.
        Point rtnPoint = new Point();
        MapView.Projection projection = mMapView.getProjection();
        projection.toPixels(gp, rtnPoint);
        GeoPoint geoPointTopLeft = (GeoPoint) projection.fromPixels(0, 0);
        Point topLeftPoint = new Point();
        projection.toPixels(geoPointTopLeft, topLeftPoint);
        rtnPoint.x -= topLeftPoint.x; // rtnPoint is now the XY of the GeoPoint gp
        rtnPoint.y -= topLeftPoint.y; // concerning this MapView.
        // Returns null unless the point is strictly inside the view, so a point exactly on the
        // left or top edge (x or y of 0) counts as not visible.
        if (!(rtnPoint.x < mMapView.getWidth() && rtnPoint.y < mMapView.getHeight() && rtnPoint.x > 0 && rtnPoint.y > 0))
            rtnPoint = null;
        return rtnPoint;
    }

    /**
     * Enable or disable the compass and the user follow location. If compass is disabled the orientation of the map will be reset.
     *
     * @param enabled
     */
    private void compassEnable(boolean enabled) {
        // Enabling starts the heading sensor and makes the map follow the user; disabling stops
        // both and turns the map back to north.
        if (enabled) {
            mCompassOverlay.enableCompass(mInternalCompassOrientationProvider);
            mMyLocationOverlay.enableFollowLocation();
        } else {
            mCompassOverlay.disableCompass();
            mMyLocationOverlay.disableFollowLocation();
            mMapView.setMapOrientation(0);
        }
    }

    /**
     * Detects taps on the map by hand: a touch that goes down and up within RADIUS pixels without
     * moving further hides the POI balloon.
     */
    private class MapTouchListener implements View.OnTouchListener {

        /**
         * Maximum distance in pixels between the down and up positions for a touch to count as a
         * tap.
         */
        private static final double RADIUS = 10;

        private float x;
        private float y;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mOnClickEvent = true;
                    x = event.getX();
                    y = event.getY();
                    break;
                case MotionEvent.ACTION_UP:
                    if (mOnClickEvent) {
                        // For example, down at (100,100) and up at (106,108) gives a distance of
                        // exactly 10, which still counts as a tap.
                        double d = Math.sqrt(Math.pow(event.getX() - x, 2) + Math.pow(event.getY() - y, 2));
                        if (d <= RADIUS) {
                            // An onTouch click event is controlled by the event. Its done manually
                            // because other onTouch components interfere in the drag events.
                            if(mMyOnItemGestureListener != null) {
                                mMyOnItemGestureListener.hideBallon();
                            }
                        }
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Any move beyond RADIUS from the down position turns the gesture into a drag,
                    // so the following up event does nothing.
                    double d = Math.sqrt(Math.pow(event.getX() - x, 2) + Math.pow(event.getY() - y, 2));
                    if (d > RADIUS) {
                        mOnClickEvent = false;
                    }
                    break;
                default:
                    // Other actions, such as cancel or extra pointers, also clear the tap flag.
                    mOnClickEvent = false;
                    break;
            }
            // Returns false so the map view still receives every event for panning and zooming.
            return false;
        }
    }

    /**
     * A listener used to be able to change the map angle with the CompassOverlay
     */
    private class SensorListener implements SensorEventListener {

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            // Activity has dedicated thread (UI thread) to update its interface.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mMapView != null && mMyLocationOverlay != null) {
                        if (mCompassOverlay.isCompassEnabled()) {
                            // Updated only when the map turns, so the MIN_ROTATION threshold
                            // applies to the angle the map shows and slow turns add up.
                            if (Math.abs(mLastOrientation - mCompassOverlay.getOrientation()) > MIN_ROTATION) {
                                mMapView.setMapOrientation(mCompassOverlay.getOrientation());
                                mLastOrientation = mCompassOverlay.getOrientation();
                            }
                        }
                    }
                }
            });
        }
    }
}
