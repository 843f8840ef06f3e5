/*
 * Receives a connection's raw byte result, or an error code and message.
 */
package com.altevel.naturapps.businessLayer.interfaces;

public interface IConnectionListener {
    public void onConnectionSuccess(byte[] result);
    public void onConnectionFail(int error, String message);
}
