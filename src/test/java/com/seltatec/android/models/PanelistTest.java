/*
 * Checks that Panelist.update returns true for the test account with the flag set, against the
 * test server that PanelTestSupport.start brings up.
 */
package com.seltatec.android.models;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PanelistTest {

	@Test
	public void updateReachesUpdatePanelist() {
		Context context = PanelTestSupport.start();

		assertTrue(Panelist.update(context, "test@example.com", true));
	}
}
