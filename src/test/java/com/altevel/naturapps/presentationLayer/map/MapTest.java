package com.altevel.naturapps.presentationLayer.map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ZoomButtonsController;
import android.widget.ImageView;
import android.widget.TextView;

import com.altevel.naturapps.AppTestCase;
import com.altevel.naturapps.R;
import com.altevel.naturapps.dataLayer.DataManager;
import com.altevel.naturapps.dataLayer.Route;
import com.altevel.naturapps.presentationLayer.activities.MapSearchActivity;
import com.altevel.naturapps.businessLayer.WebServiceAPI;
import com.altevel.naturapps.businessLayer.interfaces.IWebServiceAPIListener;
import com.altevel.naturapps.businessLayer.webServices.SearchRoutesLT;
import com.altevel.naturapps.error.NaturappsException;
import com.altevel.naturapps.presentationLayer.activities.RouteDetailActivity;
import com.altevel.naturapps.presentationLayer.activities.RouteMapActivity;
import com.altevel.naturapps.presentationLayer.customComponents.CustomItemizedIconOverlay;
import com.altevel.naturapps.presentationLayer.activities.SearchActivity;
import com.altevel.naturapps.thirdparties.openudid.OpenUDID_manager;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.osmdroid.tileprovider.MapTile;
import org.osmdroid.views.MapView;

@Config(shadows = MapTest.ShadowZoomButtonsController.class)
public class MapTest extends AppTestCase {

	/** The framework resources here lack the zoom buttons' layout, so osmdroid's hidden zoom buttons do nothing. */
	@Implements(ZoomButtonsController.class)
	public static class ShadowZoomButtonsController {
		@Implementation
		protected void setZoomInEnabled(boolean enabled) {
		}

		@Implementation
		protected void setZoomOutEnabled(boolean enabled) {
		}
	}

	@Before
	public void setUp() throws Exception {
		if (!OpenUDID_manager.isInitialized()) {
			OpenUDID_manager.sync(RuntimeEnvironment.getApplication());
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return OpenUDID_manager.isInitialized();
				}
			});
		}
	}

	@Test
	public void searchResultsOnMap() throws Exception {
		final SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		search.findViewById(R.id.map_button_SA).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(search).peekNextStartedActivity() != null;
			}
		});
		Intent intent = shadowOf(search).getNextStartedActivity();
		final MapSearchActivity map = Robolectric.buildActivity(MapSearchActivity.class, intent).setup().get();
		GoogleMap gmap = ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map_MSA)).getMap();
		List<Route> routes = DataManager.getSingleton().getLastSearchRouteList();
		List<Marker> markers = gmap.getMarkers();
		assertEquals(routes.size(), markers.size());
		for (int i = 0; i < routes.size(); i++) {
			assertEquals(routes.get(i).getGeoposition().getLatitude(), markers.get(i).getPosition().latitude, 0);
			assertEquals(routes.get(i).getGeoposition().getLongitude(), markers.get(i).getPosition().longitude, 0);
		}
		final Marker marker = markers.get(0);
		marker.showInfoWindow();
		final View window = map.findViewById(R.id.background_IW);
		assertEquals("Ruta del Cares", ((TextView) window.findViewById(R.id.title_IW)).getText().toString());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				ImageView image = (ImageView) window.findViewById(R.id.image_IW);
				return image.getVisibility() == View.VISIBLE && image.getDrawable() != null;
			}
		});
		window.performClick();
		Intent detail = shadowOf(map).getNextStartedActivity();
		assertEquals(RouteDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(1, ((Route) detail.getParcelableExtra("ROUTE_EXTRA")).getID());
	}

	@Test
	public void startPointAndHowToGo() throws Exception {
		RouteDetailActivity detail = detail(1);
		option(detail, R.string.location_initial_point).performClick();
		Intent intent = shadowOf(detail).getNextStartedActivity();
		MapSearchActivity map = Robolectric.buildActivity(MapSearchActivity.class, intent).setup().get();
		GoogleMap gmap = ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map_MSA)).getMap();
		assertEquals(1, gmap.getMarkers().size());
		assertEquals(43.257, gmap.getMarkers().get(0).getPosition().latitude, 0);
		assertEquals(-4.842, gmap.getMarkers().get(0).getPosition().longitude, 0);
		assertEquals(43.257, gmap.getCameraPosition().target.latitude, 0);
		map.findViewById(R.id.how_to_go_button_MSA).performClick();
		Intent go = shadowOf(map).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, go.getAction());
		assertEquals("http://maps.google.com/?saddr=&daddr=43.257,-4.842&directionsmode=driving", go.getDataString());
	}

	@Test
	public void interactiveMapOfDownloadedRoute() throws Exception {
		final RouteDetailActivity detail = detail(2);
		final Button action = (Button) detail.findViewById(R.id.route_action_button_RDA);
		action.performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return option(detail, R.string.interactive_map) != null && action.isEnabled();
			}
		});
		option(detail, R.string.interactive_map).performClick();
		assertEquals(detail.getString(R.string.error_route_map), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		shadowOf(detail).clearNextStartedActivities();
		action.performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return action.getText().toString().equals(detail.getString(R.string.clear_route));
			}
		});
		option(detail, R.string.interactive_map).performClick();
		Intent intent = shadowOf(detail).getNextStartedActivity();
		final RouteMapActivity map = Robolectric.buildActivity(RouteMapActivity.class, intent).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return map.findViewById(R.id.loading_RMA).getVisibility() == View.INVISIBLE;
			}
		});
		final MapView view = find(map.findViewById(R.id.map_layout_RMA), MapView.class);
		System.out.println("zoom " + view.getZoomLevel() + " min " + view.getMinZoomLevel() + " center " + view.getMapCenter() + " size " + view.getWidth() + "x" + view.getHeight());
		System.out.println("overlays " + view.getOverlays());
		for (org.osmdroid.views.overlay.Overlay o : view.getOverlays()) {
			if (o instanceof CustomItemizedIconOverlay) {
				CustomItemizedIconOverlay c = (CustomItemizedIconOverlay) o;
				for (int i = 0; i < c.size(); i++) System.out.println(" item " + c.getItem(i).getPoint());
			}
		}
		final MapTile tile = new MapTile(12, 2002, 4095 - 2558);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return view.getTileProvider().getMapTile(tile) != null;
			}
		});
		map.findViewById(R.id.compass_button_RMA).performClick();
		System.out.println("dialog " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	private RouteDetailActivity detail(long id) throws Exception {
		new SearchRoutesLT().requestSearchByProximity(OpenUDID_manager.getOpenUDID(), DataManager.getSingleton().getMasterID(),
				Long.MIN_VALUE, Double.MIN_VALUE, Double.MIN_VALUE, DataManager.getSingleton().getLang(), new IWebServiceAPIListener() {
					public void onRequestSuccess(WebServiceAPI api) {
					}

					public void onRequestFail(WebServiceAPI api, NaturappsException e) {
					}
				});
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return DataManager.getSingleton().getLastSearchRouteList() != null;
			}
		});
		Route route = null;
		for (Route r : DataManager.getSingleton().getLastSearchRouteList()) {
			if (r.getID() == id) {
				route = r;
			}
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RouteDetailActivity.class).putExtra("ROUTE_EXTRA", route);
		final RouteDetailActivity detail = Robolectric.buildActivity(RouteDetailActivity.class, intent).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return detail.findViewById(R.id.loading_RDA).getVisibility() != View.VISIBLE;
			}
		});
		return detail;
	}

	private static View option(RouteDetailActivity detail, int name) {
		ViewGroup options = (ViewGroup) detail.findViewById(R.id.options_list_RDA);
		for (int i = 0; i < options.getChildCount(); i++) {
			View row = options.getChildAt(i);
			if (((TextView) row.findViewById(R.id.option_text_RDR)).getText().toString().equals(detail.getString(name))) {
				return row;
			}
		}
		return null;
	}

	private static <T> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
