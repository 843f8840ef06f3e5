/*
 * Performs a JSON request on its own worker thread: the params are form-encoded and POSTed to
 * SERVER_URL plus the API name, the reply is read as UTF-8 text, and readData either hands its
 * data object to the subclass's processRespondData or turns it into a NaturappsException. Network,
 * parse and runtime failures end in onRequestFail and success in onRequestSuccess, both called on
 * the worker thread, so listeners that touch views must move to the UI thread themselves.
 */
package com.altevel.naturapps.businessLayer;

import com.altevel.naturapps.businessLayer.interfaces.IWebServiceAPIListener;
import com.altevel.naturapps.error.NaturappsException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request to a JSON service. The answer is {"success":1,"data":{...}} or
 * {"success":0,"code":N,"message":"..."}.
 */
public abstract class WebServiceJsonAPI extends WebServiceAPI {

	public WebServiceJsonAPI(String apiName) {
		super(apiName);
	}

	/**
	 * Reads the "data" object of a successful answer.
	 */
	protected abstract void processRespondData(JSONObject data) throws NaturappsException;

	/**
	 * Posts the params form-encoded on a new thread. The listener is called on that thread:
	 * onRequestSuccess after processRespondData, or onRequestFail with the server's code, 707 for
	 * an unreadable answer, a negative network code, or UNKNOWN_ERROR for any other failure.
	 */
	protected void initPOSTRequest(final HashMap<String, Object> params, final IWebServiceAPIListener listener) {
		new Thread(new Runnable() {
			public void run() {
				try {
					processRespondData(readData(post(params)));
				} catch (NaturappsException e) {
					listener.onRequestFail(WebServiceJsonAPI.this, e);
					// Returning here keeps onRequestSuccess from also being called after a
					// failure.
					return;
				} catch (RuntimeException e) {
					// A slip while storing the answer (e.g. a missing field outside the parsers'
					// try blocks) still reaches the listener instead of ending the thread.
					listener.onRequestFail(WebServiceJsonAPI.this, new NaturappsException(NaturappsException.UNKNOWN_ERROR, e.toString()));
					return;
				}
				listener.onRequestSuccess(WebServiceJsonAPI.this);
			}
		}).start();
	}

	private String post(HashMap<String, Object> params) throws NaturappsException {
		HttpURLConnection connection = null;
		try {
			StringBuilder body = new StringBuilder();
			for (Map.Entry<String, Object> param : params.entrySet()) {
				// String.valueOf turns a null value into the text "null" rather than failing, and
				// fields come out in HashMap iteration order, which is unspecified.
				appendFormField(body, param.getKey(), String.valueOf(param.getValue()));
			}
			byte[] bytes = body.toString().getBytes("UTF-8");

			connection = (HttpURLConnection) new URL(SERVER_URL + getApiName()).openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			// Fixed-length mode sends the exact byte count as Content-Length instead of chunking,
			// so it must be the UTF-8 byte length, not the character count, because non-ASCII
			// characters take several bytes.
			connection.setFixedLengthStreamingMode(bytes.length);
			OutputStream out = connection.getOutputStream();
			out.write(bytes);
			out.close();

			// An error status still carries a body to read.
			InputStream in = connection.getResponseCode() >= 400 ? connection.getErrorStream() : connection.getInputStream();
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			// getErrorStream can return null when there is no error body; the answer is then
			// empty, and readData rejects that as unreadable JSON.
			if (in != null) {
				byte[] buffer = new byte[4096];
				int read;
				while ((read = in.read(buffer)) != -1) {
					answer.write(buffer, 0, read);
				}
				in.close();
			}
			return answer.toString("UTF-8");
		} catch (MalformedURLException e) {
			throw new NaturappsException(NaturappsException.BAD_URL, e.toString());
		} catch (ConnectException e) {
			throw new NaturappsException(NaturappsException.NOT_CONNECTED_TO_INTERNET, e.toString());
		} catch (UnknownHostException e) {
			throw new NaturappsException(NaturappsException.NOT_CONNECTED_TO_INTERNET, e.toString());
		} catch (IOException e) {
			// This catch must stay after ConnectException and UnknownHostException, which are
			// IOExceptions too; placed earlier, it would make those catches unreachable and fail
			// to compile.
			throw new NaturappsException(NaturappsException.NETWORK_CONNECTION_LOST, e.toString());
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * Returns "data" of a success answer; a failure answer becomes its code and message.
	 */
	private JSONObject readData(String answer) throws NaturappsException {
		int code;
		String message;
		try {
			// Example: {"success":0,"code":12,"message":"x"} skips the return and ends in
			// NaturappsException(12, "x") below, while non-JSON text or a missing success, code or
			// message key becomes RESPONSE_JSON_IS_NOT_COMPATIBLE.
			JSONObject json = new JSONObject(answer);
			if (json.getInt("success") == 1) {
				return json.getJSONObject("data");
			}
			code = json.getInt("code");
			message = json.getString("message");
		} catch (JSONException e) {
			throw new NaturappsException(NaturappsException.RESPONSE_JSON_IS_NOT_COMPATIBLE, e.toString());
		}
		throw new NaturappsException(code, message);
	}
}
