// Plain stand-in for the Soomla store billing library (not the real one): the RestoreTransactionsEvent bus event.
package com.soomla.store.events;

public class RestoreTransactionsEvent {

	private final boolean mSuccess;

	public RestoreTransactionsEvent(boolean success) {
		mSuccess = success;
	}

	public boolean isSuccess() {
		return mSuccess;
	}
}
