// Plain stand-in for the Soomla store billing library (not the real one): the one otto bus all store
// events are posted on. It accepts posts and registrations from any thread (not final: tests start it anew).
package com.soomla.store;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

public final class BusProvider {

	private static Bus BUS = new Bus(ThreadEnforcer.ANY);

	public static Bus getInstance() {
		return BUS;
	}
}
