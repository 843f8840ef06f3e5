// Plain stand-in for the Urban Airship push service (not the real one): this device never
// registers, so there is no APID and push is disabled.
package com.urbanairship.push;

public class PushManager {

	/** Action the service broadcasts when a registration finishes. */
	public static final String ACTION_REGISTRATION_FINISHED = "com.urbanairship.push.REGISTRATION_FINISHED";

	private static final PushManager INSTANCE = new PushManager();

	private final PushPreferences mPreferences = new PushPreferences();

	public static PushManager shared() {
		return INSTANCE;
	}

	/** Null: no registration was made. */
	public String getAPID() {
		return null;
	}

	public PushPreferences getPreferences() {
		return mPreferences;
	}
}
