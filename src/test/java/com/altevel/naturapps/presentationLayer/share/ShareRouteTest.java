/*
 * Robolectric tests for sharing a route's message from the route detail screen to Twitter,
 * Facebook and Google Plus. Every test goes search, route list, route detail through
 * openSharePanel. Each screen is built from the intent the previous one started, and then one
 * network's button is clicked. Twitter is checked two ways: as an installed app that receives a
 * send intent, and through TwitterActivity, which authorizes and tweets against the local test
 * server that setUpShare points twitter4j at. FacebookSession and PlusClient hold static state
 * that the assertions read, so both are reset before each test.
 */
package com.altevel.naturapps.presentationLayer.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.altevel.naturapps.AppTestCase;
import com.altevel.naturapps.R;
import com.altevel.naturapps.presentationLayer.activities.RouteDetailActivity;
import com.altevel.naturapps.presentationLayer.activities.RouteListActivity;
import com.altevel.naturapps.presentationLayer.activities.SearchActivity;
import com.altevel.naturapps.presentationLayer.activities.TwitterActivity;
import com.facebook.stub.FacebookSession;
import com.google.android.gms.plus.stub.PlusClient;

import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class ShareRouteTest extends AppTestCase {

	/**
	 * Exact text every share must carry. The trailing space is what separates it from the handle
	 * in TWEET.
	 */
	private static final String MESSAGE = "Route Ruta del Cares, found with Naturapps ";
	/**
	 * The Twitter paths expect the message followed by a handle, and its length also sets the
	 * expected character counter below.
	 */
	private static final String TWEET = MESSAGE + "@exampleoutdoors";

	/**
	 * Runs before each test. FEED, POSTS and signedIn are static, so without the resets they would
	 * carry over from one test to the next.
	 */
	@Before
	public void setUpShare() {
		FacebookSession.reset();
		PlusClient.reset();
		// twitter4j reads its configuration once per class loader, on first use: these system
		// properties win over twitter4j.properties (the test server's port is the same for the run).
		String base = "http://127.0.0.1:" + sServer.getPort() + "/twitter/";
		// The three OAuth endpoints and the REST base must all point at the local server, or the
		// token exchange and the status check would not reach it.
		System.setProperty("twitter4j.oauth.requestTokenURL", base + "oauth/request_token");
		System.setProperty("twitter4j.oauth.authorizationURL", base + "oauth/authorize");
		System.setProperty("twitter4j.oauth.authenticationURL", base + "oauth/authenticate");
		System.setProperty("twitter4j.oauth.accessTokenURL", base + "oauth/access_token");
		System.setProperty("twitter4j.restBaseURL", base + "1.1/");
	}

	/** Searches "Cares", opens the first route of the list and its share panel. */
	private RouteDetailActivity openSharePanel() throws Exception {
		// Robolectric does not launch the next screen by itself, so each activity is built from
		// the intent that started() returns for the previous one.
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		((EditText) search.findViewById(R.id.search_SA)).setText("Cares");
		search.findViewById(R.id.search_button_SA).performClick();
		RouteListActivity list = Robolectric.buildActivity(RouteListActivity.class, started(search)).setup().get();
		ListView listView = (ListView) list.findViewById(R.id.route_list_RLA);
		// A null view with position 0 and id 0 selects the first route of the search results.
		listView.performItemClick(null, 0, 0);
		final RouteDetailActivity detail = Robolectric.buildActivity(RouteDetailActivity.class, started(list)).setup().get();
		// The share button starts disabled, and a click before it is enabled would not open the
		// panel.
		waitFor(() -> detail.findViewById(R.id.share_button_RDA).isEnabled());
		detail.findViewById(R.id.share_button_RDA).performClick();
		return detail;
	}

	@Test
	public void twitterAppGetsTheMessage() throws Exception {
		// Gives the shadow package manager an activity that accepts ACTION_SEND of text/plain, so
		// the Twitter app counts as installed. Compare the next test: without it, the click starts
		// TwitterActivity instead.
		ComponentName app = new ComponentName("com.twitter.android", "com.twitter.android.PostActivity");
		IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataType("text/plain");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(app);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(app, filter);
		RouteDetailActivity detail = openSharePanel();
		detail.findViewById(R.id.button_twitter_RDA).performClick();

		// The started intent carries the real send intent in EXTRA_INTENT, and that intent must
		// target the Twitter package with TWEET as its text.
		Intent share = started(detail).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("com.twitter.android", share.getPackage());
		assertEquals(TWEET, share.getStringExtra(Intent.EXTRA_TEXT));
		// Choosing a network also hides the share panel.
		assertEquals(View.GONE, detail.findViewById(R.id.share_social_media_layout_RDA).getVisibility());
	}

	@Test
	public void twitterActivityAuthorizesOnceThenTweets() throws Exception {
		// With no Twitter app registered, the click starts TwitterActivity, and the same intent is
		// reused for all three screens below.
		RouteDetailActivity detail = openSharePanel();
		detail.findViewById(R.id.button_twitter_RDA).performClick();
		Intent intent = started(detail);

		// First time: authorization in the WebView; under Robolectric it loads nothing, so the
		// authorize page is fetched here and its allow link handed to the WebView's client.
		final TwitterActivity first = Robolectric.buildActivity(TwitterActivity.class, intent).setup().get();
		final WebView webView = (WebView) first.findViewById(R.id.myWebView);
		// The authorize URL is loaded only after the request token arrives in the background, so
		// this polls until the WebView has been given it.
		waitFor(() -> shadowOf(webView).getLastLoadedUrl() != null);
		InputStream in = new URL(shadowOf(webView).getLastLoadedUrl()).openStream();
		// The \A delimiter makes the Scanner return the whole page, and the pattern captures the
		// href of the element whose id is allow.
		Matcher allow = Pattern.compile("id=\"allow\" href=\"([^\"]*)\"").matcher(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
		in.close();
		assertTrue(allow.find());
		// The href is HTML-escaped, so &amp; is turned back into & before the WebView client
		// handles it as the page's redirect.
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, allow.group(1).replace("&amp;", "&"));
		waitFor(() -> first.findViewById(R.id.twitter_screen_layout_TA).getVisibility() == View.VISIBLE);
		// The names shown are those of the account the local server returns for the token.
		assertEquals("Tester de rutas", text(first, R.id.name_TA));
		assertEquals("rutas_tester", text(first, R.id.user_name_TA));

		// The counter: characters left of 140; over 140 or empty disables the button.
		assertEquals(TWEET, text(first, R.id.tweet_text_TA));
		// TWEET has 43 + 16 = 59 characters, so the counter shows 140 - 59 = 81. With 141
		// characters it shows -1 and the button is disabled.
		assertEquals(String.valueOf(140 - TWEET.length()), text(first, R.id.length_TA));
		EditText tweet = (EditText) first.findViewById(R.id.tweet_text_TA);
		tweet.setText(String.join("", Collections.nCopies(141, "a")));
		assertEquals("-1", text(first, R.id.length_TA));
		assertFalse(first.findViewById(R.id.tweet_button_TA).isEnabled());
		tweet.setText("");
		// Empty text is the other case that disables the button.
		assertFalse(first.findViewById(R.id.tweet_button_TA).isEnabled());

		// Next time the stored token skips the authorization; tweet publishes with it.
		final TwitterActivity second = Robolectric.buildActivity(TwitterActivity.class, intent).setup().get();
		waitFor(() -> second.findViewById(R.id.twitter_screen_layout_TA).getVisibility() == View.VISIBLE);
		assertNull(shadowOf((WebView) second.findViewById(R.id.myWebView)).getLastLoadedUrl());
		assertEquals("Tester de rutas", text(second, R.id.name_TA));
		assertEquals("rutas_tester", text(second, R.id.user_name_TA));
		second.findViewById(R.id.tweet_button_TA).performClick();
		// A successful post shows the publish_ok toast. The server must then hold TWEET among its
		// statuses, and the screen closes itself.
		waitFor(() -> second.getString(R.string.publish_ok).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(sServer.getStatuses().contains(TWEET));
		assertTrue(second.isFinishing());

		// A message too long for a tweet still shows the form, to be shortened there.
		String tooLong = String.join("", Collections.nCopies(150, "a"));
		// Copies the intent with a 150-character social_media_message. The form still appears with
		// the loading view gone, and the button stays disabled because the counter is negative.
		final TwitterActivity third = Robolectric.buildActivity(TwitterActivity.class,
				new Intent(intent).putExtra("social_media_message", tooLong)).setup().get();
		waitFor(() -> third.findViewById(R.id.twitter_screen_layout_TA).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, third.findViewById(R.id.loading_TA).getVisibility());
		assertFalse(third.findViewById(R.id.tweet_button_TA).isEnabled());
	}

	@Test
	public void twitterActivityClosesWhenTheAuthorizationCannotStart() throws Exception {
		// The server fails the next request-token call, so authorization cannot begin. The
		// activity must show twitter_error and finish by itself.
		sServer.failNext("twitter/oauth/request_token");
		RouteDetailActivity detail = openSharePanel();
		detail.findViewById(R.id.button_twitter_RDA).performClick();
		final TwitterActivity twitter = Robolectric.buildActivity(TwitterActivity.class, started(detail)).setup().get();
		waitFor(() -> twitter.isFinishing());
		assertEquals(twitter.getString(R.string.twitter_error), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void facebookSignsInWhenNeededThenPosts() throws Exception {
		RouteDetailActivity detail = openSharePanel();
		detail.findViewById(R.id.button_facebook_RDA).performClick();
		// The first click signs in and posts once, leaving exactly one MESSAGE in FEED and the
		// panel hidden.
		assertEquals(Arrays.asList(MESSAGE), FacebookSession.FEED);
		assertEquals(View.GONE, detail.findViewById(R.id.share_social_media_layout_RDA).getVisibility());
		// Signed in now: posts at once, and only once.
		detail.findViewById(R.id.button_facebook_RDA).performClick();
		assertEquals(Arrays.asList(MESSAGE, MESSAGE), FacebookSession.FEED);
	}

	@Test
	public void googlePlusConnectsWhenTheScreenStartsThenPosts() throws Exception {
		// The client connects when the detail screen starts, so the first click already posts, and
		// each later click adds exactly one more post.
		RouteDetailActivity detail = openSharePanel();
		detail.findViewById(R.id.button_google_plus_RDA).performClick();
		assertEquals(Arrays.asList(MESSAGE), PlusClient.POSTS);
		detail.findViewById(R.id.button_google_plus_RDA).performClick();
		assertEquals(Arrays.asList(MESSAGE, MESSAGE), PlusClient.POSTS);
	}

	@Test
	public void googlePlusFailedSignInPostsNothing() throws Exception {
		// With sign-in set to fail before the screen starts, the click must leave POSTS empty.
		PlusClient.signedIn = false;
		RouteDetailActivity detail = openSharePanel();
		detail.findViewById(R.id.button_google_plus_RDA).performClick();
		assertTrue(PlusClient.POSTS.isEmpty());
	}

	@Test
	public void backClosesTheSharePanelFirst() throws Exception {
		RouteDetailActivity detail = openSharePanel();
		assertEquals(View.VISIBLE, detail.findViewById(R.id.share_social_media_layout_RDA).getVisibility());
		// The first back press only hides the open share panel and keeps the activity alive. The
		// second one finishes it.
		detail.onBackPressed();
		assertEquals(View.GONE, detail.findViewById(R.id.share_social_media_layout_RDA).getVisibility());
		assertFalse(detail.isFinishing());
		detail.onBackPressed();
		assertTrue(detail.isFinishing());
	}
}
