/*
 * Checks that DataManager's saveData and loadData carry the user's points and the pending
 * pro-registration flag through shared preferences: save, clear the singleton so a new one starts
 * empty, then load into it.
 */
package com.altevel.naturapps.dataLayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.altevel.naturapps.AppTestCase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class UserTest extends AppTestCase {

	@Test
	public void pointsAndProInProcessSurviveSaveAndLoad() throws Exception {
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("NATURAPPS-DATA", Context.MODE_PRIVATE);
		User user = DataManager.getSingleton().getUser();
		user.setTapjoyPoints(150);
		user.setProInProcess(true);
		DataManager.getSingleton().saveData(prefs);

		// Without this reset the same user object would be read back, and the test would pass
		// without loading anything.
		reset(DataManager.class);
		DataManager.getSingleton().loadData(prefs);
		assertEquals(150, DataManager.getSingleton().getUser().getTapjoyPoints());
		assertTrue(DataManager.getSingleton().getUser().isProInProcess());
	}
}
