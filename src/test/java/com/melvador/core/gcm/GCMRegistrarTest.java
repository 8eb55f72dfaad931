package com.melvador.core.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.google.android.gcm.GCMBaseIntentService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import support.TestConfiguration;

@RunWith(RobolectricTestRunner.class)
public class GCMRegistrarTest {

	/** The app's push service as the framework's base makes it. */
	public static class PushService extends GCMIntentService {
		@Override
		protected void onMessage(Context context, Intent intent) {
		}

		void handle(Intent intent) {
			onHandleIntent(intent);
		}
	}

	@Test
	public void registrationIsIssuedOnceAndReachesTheServer() throws Exception {
		TestConfiguration.configure();
		Application application = RuntimeEnvironment.getApplication();
		PushService service = Robolectric.buildService(PushService.class).create().get();

		assertTrue(GCMRegistrar.registerDeviceForGcm(application, "sender"));
		Intent registration = shadowOf(application).getNextStartedService();
		service.handle(registration);
		assertEquals(registration.getStringExtra("registration_id"), TestConfiguration.deviceToken().getString("registration_id"));
		assertTrue(TestConfiguration.deviceToken().getBoolean("gcm"));
		assertFalse(GCMRegistrar.registerDeviceForGcm(application, "sender"));

		service.handle(new Intent(GCMBaseIntentService.ACTION_REGISTRATION).putExtra("unregistered", "sender"));
		assertEquals("", TestConfiguration.deviceToken().getString("registration_id"));
		assertNull(PreferenceManager.getDefaultSharedPreferences(application).getString("gcmRegistrationId", null));
	}
}
