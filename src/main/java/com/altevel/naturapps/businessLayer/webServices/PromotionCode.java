/*
 * Redeems a promotion code through the "promotionCode" service and keeps the points the reply
 * grants. The request sends the code together with the device id, the master id and an optional
 * user id. processRespondData reads the required "points" integer, which callers then get through
 * getPoints.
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

public class PromotionCode extends WebServiceJsonAPI {
	
	/**
	 * Stays 0 until a reply with "points" has been processed.
	 */
	private int mPoints;
	
	public PromotionCode() {
		super("promotionCode");
	}
	
	public int getPoints() {
		return mPoints;
	}
	
	@Override
	protected void processRespondData(JSONObject respondData) throws NaturappsException {
		try {
			// A missing or non-integer "points" becomes a RESPONSE_JSON_IS_NOT_COMPATIBLE
			// exception.
			mPoints = respondData.getInt("points");
		} catch (Exception e) {
			throw new NaturappsException(NaturappsException.RESPONSE_JSON_IS_NOT_COMPATIBLE, e+": "+e.getMessage());
		}
	}
	
	public void request(String openUDID, String masterId, String promotionCode, String currentLanguage, IWebServiceAPIListener webServiceListener) {
		// Long.MIN_VALUE means no user, and user_id is then sent empty.
		request(openUDID, masterId, Long.MIN_VALUE, promotionCode, currentLanguage, webServiceListener);
	}
	
	@SuppressLint("SimpleDateFormat")
	public void request(String openUDID, String masterId, long userId, String promotionCode, String currentLanguage, IWebServiceAPIListener webServiceListener) {
		String userIDStr = "";
		
		if(userId!=Long.MIN_VALUE) {
			userIDStr = String.valueOf(userId);
		}

		final HashMap<String, Object> params = new HashMap<String, Object>();
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		
		String dateStr = sdf.format(new Date());
		
		params.put("openUDID", openUDID);
		params.put("master_id", masterId);
		params.put("user_id", userIDStr);
		params.put("code", promotionCode);
		params.put("lang", currentLanguage);
		params.put("date", dateStr);
		
		// The signed string is openUDID, the code, the language and the date; user_id and
		// master_id are sent but not signed.
		final String data = openUDID+promotionCode+currentLanguage+dateStr;
		
		params.put("security_code", generateSecurityCode(data));
		
		initPOSTRequest(params, webServiceListener);
	}
}
