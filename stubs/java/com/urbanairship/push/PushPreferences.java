// Plain stand-in for the Urban Airship push service (not the real one): push stays disabled.
package com.urbanairship.push;

public class PushPreferences {

	public boolean isPushEnabled() {
		return false;
	}
}
