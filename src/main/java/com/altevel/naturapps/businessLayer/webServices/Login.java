/*
 * Sends the "login" request with an email and password and keeps what the reply says about the
 * user. The password is SHA-1 hashed and hex-encoded before it is sent or signed. The reply fills
 * the user id, name, device-change and pro flags on this instance, while the master id and a
 * download list of routes missing locally go to DataManager. The getters mean something only after
 * the reply is processed; until then the id stays Long.MIN_VALUE and the strings stay empty.
 */
package com.altevel.naturapps.businessLayer.webServices;

import android.annotation.SuppressLint;

import com.altevel.naturapps.businessLayer.WebServiceJsonAPI;
import com.altevel.naturapps.businessLayer.interfaces.IWebServiceAPIListener;
import com.altevel.naturapps.dataBaseLayer.NaturappsDBHelper;
import com.altevel.naturapps.dataLayer.DataManager;
import com.altevel.naturapps.dataLayer.Route;
import com.altevel.naturapps.error.NaturappsException;
import com.altevel.naturapps.utils.SHA1Encrypter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class Login extends WebServiceJsonAPI {
	
	private boolean mIsPro = false;
	private boolean mChangedDevice = false;
	private String mUserName = "";
	/**
	 * Long.MIN_VALUE is the same "no user" marker the other services use.
	 */
	private long mUserID = Long.MIN_VALUE;
	private String mUserEmail = "";
	
	public Login() {
		super("login");
	}

	public boolean isPro() {
		return mIsPro;
	}
	
	public boolean isChangedDevice() {
		return mChangedDevice;
	}

	public String getUserName() {
		return mUserName;
	}

	public long getUserID() {
		return mUserID;
	}

	public String getUserEmail() {
		return mUserEmail;
	}
	
	@Override
	protected void processRespondData(JSONObject respondData) throws NaturappsException {

		try {
			if(respondData.has("master_id")) {
				DataManager.getSingleton().setMasterID(respondData.getString("master_id"));
			}
			
			if(respondData.has("user_id")) {
				mUserID = respondData.getLong("user_id");
			}
			
			if(respondData.has("user_name")) {
				mUserName = respondData.getString("user_name");
			}
			
			if(respondData.has("changeDevice")) {
				mChangedDevice = respondData.getInt("changeDevice")==1;
			}
			
			if(respondData.has("is_pro")) {
				mIsPro = respondData.getInt("is_pro")==1;
			}

			// Here routes is a plain array of ids with no timestamps, so only missing routes are
			// handled and nothing is flagged as updated.
			if(respondData.has("routes")) {
				JSONArray routesData = respondData.getJSONArray("routes");
				
				ArrayList<Long> routesToDownload = new ArrayList<Long>(routesData.length());
				
				for(int i=0; i<routesData.length(); i++) {
					Route route = new Route();
					route.setID(routesData.getLong(i));
					
					Route dRoute = NaturappsDBHelper.getSingleton().requestRoute(route.getID(), DataManager.getSingleton().getLang());
					// null means there is no local copy in the current language, so the id is
					// queued.
					if(dRoute==null) {
						//añadimos la ruta a la lista de rutas a descargar.
						routesToDownload.add(route.getID());
					}
				}
				
				DataManager.getSingleton().setRoutesToDownloadList(routesToDownload);
			}

		} catch (Exception e) {
			throw new NaturappsException(NaturappsException.RESPONSE_JSON_IS_NOT_COMPATIBLE, e+": "+e.getMessage());
		}
	}
	
	@SuppressLint("SimpleDateFormat")
	public void request(String openUDID, String advertisingID, String androidID, String masterID, String login, String password, String currentLanguage, IWebServiceAPIListener webServiceListener) {
		// The email is stored when the request is made, before any reply, so getUserEmail returns
		// it even when the login fails.
		mUserEmail = login;
		
		final HashMap<String, Object> params = new HashMap<String, Object>();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		
		String dateStr = sdf.format(new Date());
		// The parameter is overwritten with the hash, so both the posted password and the signed
		// string use the hex digest and never the plain text.
		password = SHA1Encrypter.SHA1toHexString(SHA1Encrypter.SHA1Encrypt(password));
		
		params.put("openUDID", openUDID);
		params.put("device_id_02", advertisingID);
		params.put("device_id_03", androidID);
		params.put("master_id", masterID);
		params.put("login", login);
		params.put("password", password);
		params.put("lang", currentLanguage);
		params.put("date", dateStr);
		
		// The signed string uses the login, the hashed password, the language and the date. The
		// device ids and master_id are sent but not signed.
		final String data = openUDID+login+password+currentLanguage+dateStr;
		params.put("security_code", generateSecurityCode(data));
		
		initPOSTRequest(params, webServiceListener);
	}
}
