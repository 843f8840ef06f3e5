package com.altevel.naturapps.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.altevel.naturapps.R;
import com.altevel.naturapps.presentationLayer.activities.DescriptionActivity;
import com.altevel.naturapps.presentationLayer.activities.GalleryActivity;
import com.altevel.naturapps.presentationLayer.activities.MainActivity;
import com.altevel.naturapps.presentationLayer.activities.PromotedRouteActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;

public class RouteDetailTest extends RouteTestCase {

	private static int icon(View view, int id) {
		return shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	static List<String> options(Activity detail) {
		LinearLayout options = (LinearLayout) detail.findViewById(R.id.options_list_RDA);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < options.getChildCount(); i++) {
			names.add(text(options.getChildAt(i), R.id.option_text_RDR));
		}
		return names;
	}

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
		Activity list = textSearch(main, "circular");
		assertEquals("0 points", text(list, R.id.points_text_RLA));
		View free = row(list, 0), paid = row(list, 1);
		assertEquals(Arrays.asList("Laguna de Peñalara", "Rascafría", "4.2 km", "1:30", "50 km", "Free"),
				Arrays.asList(text(free, R.id.route_name_text_RR), text(free, R.id.route_location_text_RR), text(free, R.id.km_text_RR),
						text(free, R.id.hours_text_RR), text(free, R.id.car_km_text_RR), text(free, R.id.in_mobile_text_RR)));
		assertEquals(R.drawable.very_easy_route, icon(free, R.id.difficulty_image_RR));
		assertEquals(Arrays.asList("18 km", "8:00"), Arrays.asList(text(paid, R.id.km_text_RR), text(paid, R.id.hours_text_RR)));
		assertEquals(R.drawable.hard_route, icon(paid, R.id.difficulty_image_RR));
		assertEquals(View.INVISIBLE, paid.findViewById(R.id.in_mobile_layout_RR).getVisibility());

		final Activity detail = openDetail(list, 1);
		assertEquals(Arrays.asList("Subida al Mulhacén", "18 km", "1300 m", "1300 m", "8:00", "Hard", "Buy (400 points)"),
				Arrays.asList(text(detail, R.id.route_name_RDA), text(detail, R.id.km_text_RDA), text(detail, R.id.up_m_text_RDA),
						text(detail, R.id.down_m_text_RDA), text(detail, R.id.h_text_RDA), text(detail, R.id.difficulty_text_RDA),
						text(detail, R.id.route_action_button_RDA)));
		assertEquals(Arrays.asList(View.VISIBLE, View.INVISIBLE, View.INVISIBLE, View.INVISIBLE, View.INVISIBLE), Arrays.asList(
				detail.findViewById(R.id.circular_image_RDA).getVisibility(), detail.findViewById(R.id.round_trip_image_RDA).getVisibility(),
				detail.findViewById(R.id.crossing_image_RDA).getVisibility(), detail.findViewById(R.id.family_image_RDA).getVisibility(),
				detail.findViewById(R.id.bike_image_RDA).getVisibility()));
		assertEquals(Arrays.asList("Starting point", "Description"), options(detail));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((ImageView) detail.findViewById(R.id.route_image_RDA)).getDrawable() != null;
			}
		});

		GalleryActivity gallery = (GalleryActivity) tap(detail, R.id.route_image_RDA);
		ViewPager pager = (ViewPager) gallery.findViewById(R.id.pager_GA);
		assertEquals(1, pager.getAdapter().getCount());
		assertEquals("Javier Ortega", text(pager, R.id.text_IG));

		LinearLayout options = (LinearLayout) detail.findViewById(R.id.options_list_RDA);
		DescriptionActivity description = (DescriptionActivity) tap(detail, options.getChildAt(1));
		assertEquals("Ascensión circular al pico más alto de la península ibérica.",
				shadowOf((WebView) description.findViewById(R.id.webView_DA)).getLastLoadDataWithBaseURL().data);
	}

	@Test
	public void promotedRouteOpensItsPageWhoseImageOpensTheLink() throws Exception {
		MainActivity main = startApp(MADRID);
		Activity list = textSearch(main, "Peñalara");
		Activity promoted = tapRow(list, 0);
		// the detail opened the promoted page over itself
		promoted = next(promoted);
		assertTrue(promoted instanceof PromotedRouteActivity);
		Intent link = shadowOf(promoted).getNextStartedActivity();
		promoted.findViewById(R.id.image_promoted_PRA).performClick();
		link = shadowOf(promoted).getNextStartedActivity();
		assertNotNull(link);
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("http://example.com/promo/2", link.getDataString());
	}
}
