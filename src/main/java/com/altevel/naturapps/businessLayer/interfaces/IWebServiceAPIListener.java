/*
 * Told when a WebServiceAPI request ends: on success with the request itself, on failure with a
 * NaturappsException.
 */
package com.altevel.naturapps.businessLayer.interfaces;

import com.altevel.naturapps.businessLayer.WebServiceAPI;
import com.altevel.naturapps.error.NaturappsException;

public interface IWebServiceAPIListener {
	public void onRequestSuccess(WebServiceAPI webServiceAPI);
	public void onRequestFail(WebServiceAPI webServiceAPI, NaturappsException error);
}
