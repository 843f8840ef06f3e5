/*
 * Checks what the route list rows and the route detail show for routes fetched from the server,
 * and where the detail leads: the image gallery, the description page and, for a promoted route,
 * an outside link. The test also covers how a PRO user sees the list. Its helpers openDetail and
 * options are package-visible because BuyDownloadTest and ErrorsTest open and read the detail the
 * same way.
 */
package com.altevel.naturapps.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.altevel.naturapps.R;
import com.altevel.naturapps.dataLayer.DataManager;
import com.altevel.naturapps.presentationLayer.activities.DescriptionActivity;
import com.altevel.naturapps.presentationLayer.activities.GalleryActivity;
import com.altevel.naturapps.presentationLayer.activities.MainActivity;
import com.altevel.naturapps.presentationLayer.activities.PromotedRouteActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;

public class RouteDetailTest extends RouteTestCase {

	/**
	 * Tells which drawable resource an image view shows, using Robolectric's record of the
	 * resource id each drawable was created from.
	 */
	private static int icon(View view, int id) {
		return shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * Reads the option labels in layout order.
	 */
	static List<String> options(Activity detail) {
		LinearLayout options = (LinearLayout) detail.findViewById(R.id.options_list_RDA);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < options.getChildCount(); i++) {
			names.add(text(options.getChildAt(i), R.id.option_text_RDR));
		}
		return names;
	}

	/**
	 * Taps a row and waits for the detail's loading view to leave VISIBLE, which marks the
	 * server's answer as applied to the screen.
	 */
	static Activity openDetail(Activity list, int position) throws Exception {
		final Activity detail = tapRow(list, position);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return detail.findViewById(R.id.loading_RDA).getVisibility() != View.VISIBLE;
			}
		});
		return detail;
	}

	@Test
	public void rowsShowTheRoutesAndOpenTheServerDetail() throws Exception {
		MainActivity main = startApp(MADRID);
		Activity list = textSearch(main, "walk");
		// A new user starts with 0 points.
		assertEquals("0 points", text(list, R.id.points_text_RLA));
		// Row 0 is the free route and row 1 the paid one, in the order the server answered.
		View free = row(list, 0), paid = row(list, 1);
		assertEquals(Arrays.asList("Laguna de Peñalara", "Rascafría", "4.2 km", "1:30", "51 km", "Free"),
				Arrays.asList(text(free, R.id.route_name_text_RR), text(free, R.id.route_location_text_RR), text(free, R.id.km_text_RR),
						text(free, R.id.hours_text_RR), text(free, R.id.car_km_text_RR), text(free, R.id.in_mobile_text_RR)));
		assertEquals(R.drawable.very_easy_route, icon(free, R.id.difficulty_image_RR));
		assertEquals(Arrays.asList("7.7 km", "3:00"), Arrays.asList(text(paid, R.id.km_text_RR), text(paid, R.id.hours_text_RR)));
		assertEquals(R.drawable.easy_route, icon(paid, R.id.difficulty_image_RR));
		// The label saying whether the route is on the phone is hidden for a paid route that has
		// not been bought.
		assertEquals(View.INVISIBLE, paid.findViewById(R.id.in_mobile_layout_RR).getVisibility());

		final Activity detail = openDetail(list, 1);
		// The Buy label carries the server's price, here 100 points.
		assertEquals(Arrays.asList("Caminito del Rey", "7.7 km", "120 m", "160 m", "3:00", "Easy", "Buy (100 points)"),
				Arrays.asList(text(detail, R.id.route_name_RDA), text(detail, R.id.km_text_RDA), text(detail, R.id.up_m_text_RDA),
						text(detail, R.id.down_m_text_RDA), text(detail, R.id.h_text_RDA), text(detail, R.id.difficulty_text_RDA),
						text(detail, R.id.route_action_button_RDA)));
		// In order: circular, round trip, crossing, family, bike. Only crossing and family apply
		// to this route.
		assertEquals(Arrays.asList(View.INVISIBLE, View.INVISIBLE, View.VISIBLE, View.VISIBLE, View.INVISIBLE), Arrays.asList(
				detail.findViewById(R.id.circular_image_RDA).getVisibility(), detail.findViewById(R.id.round_trip_image_RDA).getVisibility(),
				detail.findViewById(R.id.crossing_image_RDA).getVisibility(), detail.findViewById(R.id.family_image_RDA).getVisibility(),
				detail.findViewById(R.id.bike_image_RDA).getVisibility()));
		assertEquals(Arrays.asList("Starting point", "Description"), options(detail));
		// The image arrives after the detail, so the gallery tap waits for it.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((ImageView) detail.findViewById(R.id.route_image_RDA)).getDrawable() != null;
			}
		});

		// the server's detail has both images: a page each
		GalleryActivity gallery = (GalleryActivity) tap(detail, R.id.route_image_RDA);
		ViewPager pager = (ViewPager) gallery.findViewById(R.id.pager_GA);
		List<String> authors = new ArrayList<String>();
		// The pager's children are the pages it has built so far, which here are both pages.
		for (int i = 0; i < pager.getChildCount(); i++) {
			authors.add(text(pager.getChildAt(i), R.id.text_IG));
		}
		assertEquals(Arrays.asList("Elena Sánchez", "Luis Romero"), authors);
		// turned, the pages come back with their images
		final ViewPager turned = (ViewPager) Robolectric.buildActivity(GalleryActivity.class, gallery.getIntent()).setup().recreate().get()
				.findViewById(R.id.pager_GA);
		assertEquals("Elena Sánchez", text(turned.getChildAt(0), R.id.text_IG));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((ImageView) turned.getChildAt(0).findViewById(R.id.image_IG)).getDrawable() != null;
			}
		});

		LinearLayout options = (LinearLayout) detail.findViewById(R.id.options_list_RDA);
		// Child 1 is Description, the option after Starting point.
		DescriptionActivity description = (DescriptionActivity) tap(detail, options.getChildAt(1));
		// The description goes into the web view as data, and is read back through Robolectric's
		// record of the last load.
		assertEquals("Pasarelas colgadas sobre el desfiladero de los Gaitanes.",
				shadowOf((WebView) description.findViewById(R.id.webView_DA)).getLastLoadDataWithBaseURL().data);
	}

	@Test
	public void proUserSeesProAndPaidRoutesFree() throws Exception {
		MainActivity main = startApp(MADRID);
		// Set after start and before the search, so the list built next reads it.
		DataManager.getSingleton().getUser().setPro(true);
		Activity list = textSearch(main, "walk");
		assertEquals("PRO user", text(list, R.id.points_text_RLA));
		assertEquals(View.INVISIBLE, list.findViewById(R.id.more_points_button_RLA).getVisibility());
		assertEquals("Free", text(row(list, 1), R.id.in_mobile_text_RR));
		// A PRO user still sees the buy button, priced at 0.
		assertEquals("Buy (0 points)", text(openDetail(list, 1), R.id.route_action_button_RDA));
	}

	@Test
	public void promotedRouteOpensItsPageWhoseImageOpensTheLink() throws Exception {
		MainActivity main = startApp(MADRID);
		Activity list = textSearch(main, "Peñalara");
		// the detail opens the promoted page over itself
		Activity promoted = next(tapRow(list, 0));
		assertTrue(promoted instanceof PromotedRouteActivity);
		promoted.findViewById(R.id.image_promoted_PRA).performClick();
		// The image starts an outside view intent, not an app screen, so the intent is only read
		// and never built.
		Intent link = shadowOf(promoted).getNextStartedActivity();
		assertNotNull(link);
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("http://example.com/promo/2", link.getDataString());
	}
}
