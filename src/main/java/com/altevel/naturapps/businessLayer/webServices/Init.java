/*
 * Sends the start-up "init" request and reads its reply into shared app state. The reply may carry
 * a pro flag, a master id that is stored on DataManager, and a list of route ids with timestamps.
 * Each listed route is looked up in the local database in the current language: it is flagged as
 * updated when the server copy is newer, or queued for download when it is missing. Callers read
 * areThereRoutesToUpdate and isPro after the reply is processed, and both stay false until then.
 */
package com.altevel.naturapps.businessLayer.webServices;

import android.annotation.SuppressLint;

import com.altevel.naturapps.businessLayer.WebServiceJsonAPI;
import com.altevel.naturapps.businessLayer.interfaces.IWebServiceAPIListener;
import com.altevel.naturapps.dataBaseLayer.NaturappsDBHelper;
import com.altevel.naturapps.dataLayer.DataManager;
import com.altevel.naturapps.dataLayer.Route;
import com.altevel.naturapps.error.NaturappsException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class Init extends WebServiceJsonAPI {

	/**
	 * Set to true when at least one stored route has an older timestamp than the server's. This
	 * class never resets it, so a reused instance keeps an earlier true.
	 */
	private boolean mThereAreRoutesToUpdate = false;
	private boolean mIsPro = false;

	/**
	 * Sent as platformCode with every init request.
	 */
	private static final String ANDROID = "android";

	public Init() {
		super("init");
	}
	
	public boolean areThereRoutesToUpdate() {
		return mThereAreRoutesToUpdate;
	}

	public boolean isPro() {
		return mIsPro;
	}

	@Override
	protected void processRespondData(JSONObject respondData) throws NaturappsException {

		try {
			// Every top-level key is optional, and an absent key leaves the earlier value
			// untouched.
			if(respondData.has("is_pro")) {
				mIsPro = respondData.getInt("is_pro")==1;
			}

			if(respondData.has("master_id")) {
				DataManager.getSingleton().setMasterID(respondData.getString("master_id"));
			}

			if(respondData.has("routes")) {
				JSONArray routes = respondData.getJSONArray("routes");

				// Sized to the reply, this list collects only ids with no local copy. It then
				// replaces DataManager's download list as a whole, even when it is empty.
				ArrayList<Long> routesToDownloadList = new ArrayList<Long>(routes.length());

				for(int i=0; i<routes.length(); i++) {
					JSONObject routeData = routes.getJSONObject(i);

					Route dRoute = new Route();

					dRoute.setID(routeData.getLong("id"));
					dRoute.setTimestamp(routeData.getLong("timestamp"));

					// A null result means the route is not stored locally for the current
					// language.
					Route route = NaturappsDBHelper.getSingleton().requestRoute(dRoute.getID(), DataManager.getSingleton().getLang());

					if(route != null) {
						//hemos encontrado una ruta comprobamos si está actualizada.
						Date routeLastUpdateDate = new Date(route.getTimestamp()*1000);
						Date routeLastUpdateDateToCompare = new Date(dRoute.getTimestamp()*1000);

						//si la fecha de la ruta de la base de datos es anterior a la descargada indicamos que es más moderna.
						if(routeLastUpdateDate.before(routeLastUpdateDateToCompare)) {
							//marcamos la ruta como actualizada.
							Route r = DataManager.getSingleton().getBoughtRouteMap().get(route.getID());
							// The updated flag is set on the instance held in the bought-route
							// map, and that route is written back through addBoughtRoute.
							r.setUpdated(true);
							DataManager.getSingleton().addBoughtRoute(r);
							mThereAreRoutesToUpdate = true;
						}
					} else {
						//añadimos la ruta a la lista de rutas a descargar.
						routesToDownloadList.add(dRoute.getID());
					}
				}

				// This runs only when "routes" is present; otherwise the previous download list
				// remains.
				DataManager.getSingleton().setRoutesToDownloadList(routesToDownloadList);
			}

		} catch (Exception e) {
			throw new NaturappsException(NaturappsException.RESPONSE_JSON_IS_NOT_COMPATIBLE, e+": "+e.getMessage());
		}
	}

	public void request(String openUDID, String advertisingID, String androidID, int tapJoyPoints, String currentLanguage, IWebServiceAPIListener webServerListener) {
		// Long.MIN_VALUE means no logged-in user: user_id is sent empty and left out of the signed
		// string.
		request(openUDID, advertisingID, androidID, Long.MIN_VALUE, tapJoyPoints, currentLanguage, webServerListener);
	}

	@SuppressLint("SimpleDateFormat")
	public void request(String openUDID, String advertisingID, String androidID, long userID, int tapJoyPoints, String currentLanguage, IWebServiceAPIListener webServerListener) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		String dateStr = sdf.format(new Date());
		String userIDStr = "";
		String data;
		if(userID==Long.MIN_VALUE) {
			// The signed string is openUDID, the optional user id, the points count, the language
			// and the date, in that order.
			data = openUDID+String.valueOf(tapJoyPoints)+currentLanguage+dateStr;
		} else {
			userIDStr = String.valueOf(userID);
			data = openUDID+userIDStr+String.valueOf(tapJoyPoints)+currentLanguage+dateStr;
		}
		final HashMap<String, Object> params = new HashMap<>();
		params.put("openUDID", openUDID);
		params.put("device_id_02", advertisingID);
		params.put("device_id_03", androidID);
		if(userID==Long.MIN_VALUE) {
			params.put("user_id", "");
		} else {
			params.put("user_id", userID);
		}
		params.put("tapjoy_points", tapJoyPoints);
		params.put("platformCode", ANDROID);
		params.put("lang", currentLanguage);
		params.put("date", dateStr);
		params.put("security_code", generateSecurityCode(data));
		initPOSTRequest(params, webServerListener);
	}
}
