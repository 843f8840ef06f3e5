/*
 * Fetches the disclaimer text with a signed disclaimer POST and keeps it for later reading.
 * request builds and signs the parameters and starts the call with the listener.
 * processRespondData then stores the reply's disclaimer string, and getDisclaimer returns it.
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

public class Disclaimer extends WebServiceJsonAPI {

	/**
	 * Null until a reply has been parsed successfully, since processRespondData is the only place
	 * that assigns it.
	 */
	private String mDisclaimer;
	
	public Disclaimer() {
		super("disclaimer");
	}

	public String getDisclaimer() {
		return mDisclaimer;
	}

	@Override
	protected void processRespondData(JSONObject jsonRespond) throws NaturappsException {
		
		try {
			// A missing disclaimer key throws, and the error is wrapped as
			// RESPONSE_JSON_IS_NOT_COMPATIBLE, which leaves any earlier value in place.
			mDisclaimer = jsonRespond.getString("disclaimer");
		} catch (Exception e) {
			throw new NaturappsException(NaturappsException.RESPONSE_JSON_IS_NOT_COMPATIBLE, e + ": " + e.getMessage());
		}
	}

	public void request(String openUDID, String masterID, String lang, IWebServiceAPIListener webServiceListener) {
		request(openUDID, masterID, Long.MIN_VALUE, lang, webServiceListener);
	}
	
	@SuppressLint("SimpleDateFormat")
	public void request(String openUDID, String masterID, long userID, String lang, IWebServiceAPIListener webServiceListener) {

		String userIDString = "";
		if(userID != Long.MIN_VALUE) {
			userIDString = String.valueOf(userID);
		}
		HashMap<String, Object> params = new HashMap<String, Object>();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		String date = sdf.format(new Date());
		params.put("openUDID", openUDID);
		params.put("master_id", masterID);
		params.put("user_id", userIDString);
		params.put("lang", lang);
		params.put("date", date);
		// Only openUDID, lang and date are signed, so the user ID is sent but not signed: "abc"
		// and "en" give "abcen" plus the date.
		String data = openUDID + lang + date;
		params.put("security_code", generateSecurityCode(data));
		initPOSTRequest(params, webServiceListener);
	}
}
