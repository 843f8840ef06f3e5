/*
 * Asks the "proRegistration" service to register the user as pro. When a reply is processed,
 * DataManager's user is marked as pro and no longer in progress, and the reply body itself is
 * never read. Long.MIN_VALUE as the user id means anonymous: user_id is sent empty and the signed
 * string is openUDID, an empty user part, the language and the date.
 */
package com.altevel.naturapps.businessLayer.webServices;

import android.annotation.SuppressLint;

import com.altevel.naturapps.businessLayer.WebServiceJsonAPI;
import com.altevel.naturapps.businessLayer.interfaces.IWebServiceAPIListener;
import com.altevel.naturapps.dataLayer.DataManager;
import com.altevel.naturapps.error.NaturappsException;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

public class ProRegistration extends WebServiceJsonAPI {
	public ProRegistration() {
		super("proRegistration");
	}

	@Override
	protected void processRespondData(JSONObject respondData) throws NaturappsException {
		// Any processed reply counts as success, because no field is checked and nothing here
		// throws NaturappsException.
		DataManager.getSingleton().getUser().setPro(true);
		DataManager.getSingleton().getUser().setProInProcess(false);
	}

	public void request(String openUDID, String masterId, String currentLanguage, IWebServiceAPIListener webServiceListener) {
		request(openUDID, masterId, Long.MIN_VALUE, currentLanguage, webServiceListener);
	}
	
	@SuppressLint("SimpleDateFormat")
	public void request(String openUDID, String masterId, long mUserId, String currentLanguage, IWebServiceAPIListener webServiceListener) {
		String userId = "";
		
		if(mUserId != Long.MIN_VALUE) {
			userId = String.valueOf(mUserId);
		}

		final HashMap<String, Object> params = new HashMap<String, Object>();
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		
		String dateStr = sdf.format(new Date());
		
		params.put("openUDID", openUDID);
		params.put("master_id", masterId);
		params.put("user_id", userId);
		params.put("lang", currentLanguage);
		params.put("date", dateStr);
		
		// For user 42 the signed string is openUDID+"42"+lang+date; with no user, the empty user
		// id adds nothing.
		final String data = openUDID+userId+currentLanguage+dateStr;
		
		params.put("security_code", generateSecurityCode(data));
		
		initPOSTRequest(params, webServiceListener);
	}
}
