package com.altevel.naturapps.presentationLayer.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.altevel.naturapps.R;
import com.altevel.naturapps.utils.Functions;
import com.altevel.naturapps.utils.TypefacesManager;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.User;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

public class TwitterActivity extends BaseActivity implements TextWatcher, View.OnClickListener {
	
	private static final String TAG = TwitterActivity.class.getName();
	
	private Button mNaturappsTitle;
	
	/**
	 * Shared by all tasks; GetTwitterAccessTask replaces it with a new instance before asking for
	 * the request token.
	 */
	private Twitter mTwitter;
	/**
	 * Set by GetTwitterAccessTask and needed by HandleTwitterCallbackTask to exchange the
	 * verifier.
	 */
	private RequestToken mReqToken;
	private SharedPreferences mPrefs;
	private EditText mTweetText;
	private Button mTweetButton;
	private TextView mTweetLength;
	
	private TextView mNameText;
	private TextView mUserNameText;
	/**
	 * Filled on the background thread of HandleTwitterCallbackTask and read by its saveAccessToken
	 * and onPostExecute.
	 */
	private User user;
	
	private RelativeLayout mProgressBarLayout;
	private WebView mWebView;
	private LinearLayout mTwitterScreenLayout;
	
	String textToPost;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "Loading TweetToTwitterActivity");
		setContentView(R.layout.activity_twitter);
		
		Typeface lightFont = TypefacesManager.get("fonts/AdventPro-Light.ttf");
		
		mNaturappsTitle = (Button) findViewById(R.id.naturapps_button_TA);
		mNaturappsTitle.setTypeface(lightFont);
		mNaturappsTitle.setOnClickListener(new View.OnClickListener() {				
			public void onClick(View view) {
				Intent intent = new Intent(TwitterActivity.this, MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
	    	}
		});
		
		mPrefs = getSharedPreferences("twitterPrefs", MODE_PRIVATE);		
		mTwitter = new TwitterFactory().getInstance();		
		mTwitter.setOAuthConsumer("YOUR_TWITTER_CONSUMER_KEY", "YOUR_TWITTER_CONSUMER_SECRET");

		Intent intent = this.getIntent();	
		Bundle bundle = intent.getExtras();		
		// The activity must be started with this string extra, since its length is used right
		// below.
		textToPost = bundle.getString("social_media_message");
		mTweetButton = (Button) findViewById(R.id.tweet_button_TA);
		mTweetButton.setOnClickListener(this);
		mTweetLength = (TextView) findViewById(R.id.length_TA);
		// Shows characters left out of 140; a 150-character message shows -10.
		mTweetLength.setText(String.valueOf(140 - textToPost.length()));
		mTweetText = (EditText) findViewById(R.id.tweet_text_TA);		
		mTweetText.addTextChangedListener(this);
		// Setting the text after adding the watcher runs afterTextChanged, so the counter colour
		// and button state match the initial message.
		mTweetText.setText(textToPost);
		mWebView = (WebView) findViewById(R.id.myWebView);
		mWebView.setWebViewClient(new TwitterWebViewClient());

		mNameText = (TextView) findViewById(R.id.name_TA);
		mUserNameText = (TextView) findViewById(R.id.user_name_TA);			

		mProgressBarLayout = (RelativeLayout) findViewById(R.id.loading_TA);
		// Loading stays visible and the form hidden until a token task or a web page finishes.
		mProgressBarLayout.setVisibility(View.VISIBLE);		
		mTwitterScreenLayout = (LinearLayout) findViewById(R.id.twitter_screen_layout_TA);	
		mTwitterScreenLayout.setVisibility(View.GONE);			

		// A saved token skips the web login.
		if (!Functions.isNullOrEmpty(mPrefs.getString("TWITTER_OAUTH_TOKEN", null))) {			
			new GetUserTokenTask().execute();
		} else {			
			new GetTwitterAccessTask().execute();
		}

	}

	public void afterTextChanged(Editable s) {
		// For example, 100 characters leave 40 and enable the button, while 141 leave -1, turn the
		// counter red and disable it; an empty field also disables it.
		int length = 140 - mTweetText.getText().toString().length();
		if (length >= 0) {			
			mTweetLength.setTextColor(getResources().getColor(android.R.color.darker_gray));
			mTweetButton.setEnabled(true);
		} else {		     
			mTweetLength.setTextColor(getResources().getColor(R.color.red));
			mTweetButton.setEnabled(false);
		}
		if (mTweetText.getText().toString().length() == 0) {
			mTweetButton.setEnabled(false);
		}
		mTweetLength.setText(String.valueOf(length));
	}

	public void beforeTextChanged(CharSequence s, int start, int count,	int after) {	
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {	
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tweet_button_TA:
			new TweetMessageTask().execute();	
			break;				
		}
	}	

	class GetTwitterAccessTask extends AsyncTask<Void, Void, Void> {		

		@Override
		protected Void doInBackground(Void... voids) {
			try {				
				mTwitter = new TwitterFactory().getInstance();				
				mTwitter.setOAuthConsumer("YOUR_TWITTER_CONSUMER_KEY", "YOUR_TWITTER_CONSUMER_SECRET");
				// This callback URL is the prefix that TwitterWebViewClient matches to catch the
				// redirect.
				mReqToken = mTwitter.getOAuthRequestToken("oauth://com.altevel.naturapps.Twitter_oAuth");
			} catch (Exception e) {
				// Failures are only logged; mReqToken then stays null on a first attempt, which
				// onPostExecute checks.
				Log.e(TAG, "Error", e);			
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void voids) {
			// Without a request token there is nothing to authorize: the error is shown and the
			// screen closes.
			if (mReqToken == null) {
				Toast.makeText(TwitterActivity.this, getString(R.string.twitter_error), Toast.LENGTH_SHORT).show();
				finish();
				return;
			}
			mWebView.loadUrl(mReqToken.getAuthenticationURL());
			mWebView.setVisibility(View.VISIBLE);
			mWebView.requestFocus(View.FOCUS_DOWN);
		}
	}

	class GetUserTokenTask extends AsyncTask<Void, Void, Void> {		

		protected Void doInBackground(Void... voids) {			
			try {
				String oauthAccessToken = mPrefs.getString("TWITTER_OAUTH_TOKEN", null);
				String oAuthAccessTokenSecret = mPrefs.getString("TWITTER_OAUTH_TOKEN_SECRET", null);
				// Runs only when a saved token exists; the secret comes from the same preferences.
				AccessToken accessToken = new AccessToken(oauthAccessToken, oAuthAccessTokenSecret);				
				mTwitter.setOAuthAccessToken(accessToken);				
			} catch (Exception e) {
				Log.e(TAG, "Error", e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void voids) {
			// Names come from the values saved by saveAccessToken, or are empty if they were never
			// stored.
			mNameText.setText(mPrefs.getString("name", ""));			
			mUserNameText.setText(mPrefs.getString("username", ""));	
			// The form is revealed for any text, so it can be edited; the button is enabled here
			// only for text of 1 to 139 characters.
			if (mTweetText.getText().toString().length() != 0 && mTweetText.getText().toString().length() < 140) {	
				mTweetButton.setEnabled(true);
			}
			mProgressBarLayout.setVisibility(View.GONE);
			mTwitterScreenLayout.setVisibility(View.VISIBLE);		
		}
	}

	class HandleTwitterCallbackTask extends AsyncTask<String, Void, Boolean> {

		@Override
		protected Boolean doInBackground(String...params) {
			Boolean connected = false;
			try {
				// params[0] is the oauth_verifier taken from the callback URL.
				AccessToken accessToken = mTwitter.getOAuthAccessToken(mReqToken, params[0]);
				mTwitter.setOAuthAccessToken(accessToken);
				// saveAccessToken runs after showUser so the names are stored with the token; if
				// either call throws, nothing is saved.
				user = mTwitter.showUser(mTwitter.getScreenName());					
				saveAccessToken(accessToken);
				connected = true;
			} catch (TwitterException e) {
				Log.e(TAG, "Error", e);
				connected = false;
			}
			return connected;	
		}

		@Override
		protected void onPostExecute(Boolean connected) {
			// On failure only the web view is hidden and the form stays hidden.
			if (connected) {
				mNameText.setText(user.getName());			
				mUserNameText.setText(user.getScreenName());
				mTweetButton.setEnabled(true);								
				mTwitterScreenLayout.setVisibility(View.VISIBLE);				
			}			
			mWebView.setVisibility(View.GONE);
		}

		private void saveAccessToken(AccessToken accessToken) {
			String accessTokenString = accessToken.getToken();
			String accessTokenSecret = accessToken.getTokenSecret();
			SharedPreferences.Editor editor = mPrefs.edit();
			editor.putString("TWITTER_OAUTH_TOKEN", accessTokenString);
			editor.putString("TWITTER_OAUTH_TOKEN_SECRET", accessTokenSecret);
			if (user != null) {
				editor.putString("name", user.getName());
				editor.putString("username", user.getScreenName());
			}
			// commit writes synchronously, which is acceptable here because saveAccessToken runs
			// inside doInBackground.
			editor.commit();		
		}
	}	

	class TweetMessageTask extends AsyncTask<Void, Void, Boolean> {

		protected void onPreExecute() {
			finish();    // cerramos la actividad para que al publicar, nos lleve a la página de donde lo hemos hecho.
		}
		protected Boolean doInBackground(Void ... voids) {
			Boolean success = false;
			try {	
				// Posts the text currently in the field, which may differ from the original extra.
				mTwitter.updateStatus(mTweetText.getText().toString());
				success = true;
			} catch (TwitterException e) {
				Log.e(TAG, "Error", e);
				success = false;
			}
			return success;
		}

		@Override
		protected void onPostExecute(Boolean success) {
			String message = "";
			if (success) {
				message = getString(R.string.publish_ok);				
			} else {
				message = getString(R.string.twitter_error);
			}
			Toast.makeText(TwitterActivity.this, message, Toast.LENGTH_SHORT).show();			
		}
	}
	
	class TwitterWebViewClient extends WebViewClient {

		private void handleTwitterCallback(String url) {			
			mWebView.clearHistory();
			Uri uri = Uri.parse(url);
			// Only the verifier is passed on; a URL without that parameter hands null to the task.
			String oauthVerifier =	uri.getQueryParameter("oauth_verifier");
			new HandleTwitterCallbackTask().execute(oauthVerifier);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url != null) {
				// Returning true for every URL means the web view never navigates by itself; URLs
				// other than the two callback forms are loaded explicitly with loadUrl.
				if (url.startsWith("oauth://com.altevel.naturapps.Twitter_oAuth?oauth_token")) {
					/* If url contains verifier token, handle that */
					handleTwitterCallback(url);
				} else if (url.startsWith("oauth://com.altevel.naturapps.Twitter_oAuth?denied")) {	
					// A denied login closes the screen with nothing saved.
					finish();
				} else {
					view.loadUrl(url);
				}
			}
			return true;
		} 

		@Override
		public void onPageFinished(WebView view, String url) { 		
			super.onPageFinished(view, url);			 			
			// Hides the overlay after any page finishes, including the authentication page.
			mProgressBarLayout.setVisibility(View.GONE);
		}
	}
}
