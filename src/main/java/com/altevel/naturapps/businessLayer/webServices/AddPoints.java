/*
 * Sends a signed addPoints POST that reports earned and tapjoy points for a device and,
 * optionally, a user. request records the points, builds the parameter map and its security code,
 * and passes both to initPOSTRequest with the listener.
 */
package com.altevel.naturapps.businessLayer.webServices;

import android.annotation.SuppressLint;

import com.altevel.naturapps.businessLayer.WebServiceJsonAPI;
import com.altevel.naturapps.businessLayer.interfaces.IWebServiceAPIListener;
import com.altevel.naturapps.error.NaturappsException;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

public class AddPoints extends WebServiceJsonAPI {

	/**
	 * Holds the points passed to the latest request, set before that request starts; getPoints
	 * returns this local value rather than anything read from the reply.
	 */
	private int mPoints;
	
	public AddPoints() {
		super("addPoints");
	}

	public int getPoints() {
		return mPoints;
	}

	@Override
	protected void processRespondData(JSONObject jsonRespond) throws NaturappsException {}

	public void request(String openUDID, String masterID, int points, int tapjoyPoints, String lang, IWebServiceAPIListener webServiceListener) {
		request(openUDID, masterID, Long.MIN_VALUE, points, tapjoyPoints, lang, webServiceListener);
	}
	
	@SuppressLint("SimpleDateFormat")
	public void request(String openUDID, String masterID, long userID, int points, int tapjoyPoints, String lang, IWebServiceAPIListener webServiceListener) {
		
		mPoints = points;
		String userIDString = "";
		// Long.MIN_VALUE means no user, so user_id is sent as an empty string.
		if(userID != Long.MIN_VALUE) {
			userIDString = String.valueOf(userID);
		}
		HashMap<String, Object> params = new HashMap<String, Object>();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		String date = sdf.format(new Date());
		params.put("openUDID", openUDID);
		params.put("master_id", masterID);
		params.put("user_id", userIDString);
		params.put("points", points);
		params.put("tapjoy_points", tapjoyPoints);
		params.put("lang", lang);
		params.put("date", date);
		// The signed string leaves out masterID and the user ID: openUDID "abc", 10 points, 5
		// tapjoy points and "en" give "abc105en" followed by the date.
		String data = openUDID + points + tapjoyPoints + lang + date;
		params.put("security_code", generateSecurityCode(data));
		initPOSTRequest(params, webServiceListener);
	}
}
