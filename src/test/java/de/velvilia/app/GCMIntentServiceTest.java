/*
 * Builds the app's GCMIntentService with Robolectric and passes it registration and message
 * intents through handle(). message() builds a receive intent that carries a collapse key and a
 * text. The tests check three things: the configuration start registers and the id is stored
 * everywhere; a "push_message" either notifies or opens Overview; and other collapse keys are
 * broadcast. background() marks the activity as paused after every test, because this state is set
 * through static calls on RespondiApplication.
 */
package de.velvilia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;
import com.seltatec.android.Overview;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import support.App;
import support.TestConfiguration;

/** Push registration at the app's start and the push messages the app's GCMIntentService gets. */
@RunWith(RobolectricTestRunner.class)
public class GCMIntentServiceTest {

	private final Application application = RuntimeEnvironment.getApplication();

	private void handle(Intent intent) {
		// create() and then handleIntent() run the service's work synchronously on the test
		// thread.
		Robolectric.buildIntentService(GCMIntentService.class, intent).create().handleIntent();
	}

	private static Intent message(String collapseKey, String text) {
		return new Intent(GCMBaseIntentService.ACTION_RECEIVE).putExtra("collapse_key", collapseKey).putExtra("message", text);
	}

	@After
	public void background() {
		RespondiApplication.activityPaused();
	}

	@Test
	public void theStartRegistersForPushAndTheIdReachesTheDocumentService() throws Exception {
		TestConfiguration.configure();
		// TestConfiguration.configure() starts a registration service, and its intent is handled
		// in the next step.
		Intent registration = shadowOf(application).getNextStartedService();
		assertEquals(GCMIntentService.class.getName(), registration.getComponent().getClassName());

		handle(registration);
		// The id read from the extra of the registration intent must show up in the device token,
		// the preferences, the GCM registrar and the announcing broadcast.
		String id = registration.getStringExtra("registration_id");
		assertEquals(id, TestConfiguration.deviceToken().getString("registration_id"));
		assertEquals(id, PreferenceManager.getDefaultSharedPreferences(application).getString("gcmRegistrationId", null));
		assertEquals(id, GCMRegistrar.getRegistrationId(application));
		Intent announced = shadowOf(application).getBroadcastIntents().get(0);
		assertEquals(Constants.DEVICE_REGISTRATION_INTENT_ACTION, announced.getAction());
		assertEquals(id, announced.getStringExtra("reg_id"));

		// An "unregistered" registration intent clears the stored preference and sets the device
		// token's registration_id to an empty string.
		handle(new Intent(GCMBaseIntentService.ACTION_REGISTRATION).putExtra("unregistered", "YOUR_GCM_SENDER_ID"));
		assertNull(PreferenceManager.getDefaultSharedPreferences(application).getString("gcmRegistrationId", null));
		assertEquals("", TestConfiguration.deviceToken().getString("registration_id"));
	}

	@Test
	public void aPushMessageOpensTheOverviewWhenTheAppIsInFrontElseNotifies() throws Exception {
		// With no activity resumed, no activity is started. Instead there is one notification, and
		// its content intent targets Overview.
		handle(message("push_message", "New survey for you"));
		assertNull(shadowOf(application).getNextStartedActivity());
		NotificationManager notifications = (NotificationManager) application.getSystemService(Application.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(notifications).size());
		assertEquals(Overview.class.getName(), shadowOf(shadowOf(notifications).getNotification(0).contentIntent).getSavedIntent().getComponent().getClassName());

		// Once an activity is resumed, Overview is started directly. Launching it shows the
		// message as a toast.
		RespondiApplication.activityResumed();
		handle(message("push_message", "New survey for you"));
		Intent opened = shadowOf(application).getNextStartedActivity();
		assertEquals(Overview.class.getName(), opened.getComponent().getClassName());
		App.launch(opened);
		assertEquals("New survey for you", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anotherCollapseKeyBroadcastsItsKeyValuePairs() {
		// Besides the message, the intent carries two extras, but only "campaign=7" ends up in
		// key_value_pairs.
		handle(message("partner", "Hello partner").putExtra("campaign", "7").putExtra("from", "sender"));
		Intent push = null;
		for (Intent intent : shadowOf(application).getBroadcastIntents()) {
			// This keeps the last broadcast whose action is PUSH_INTENT.
			push = Constants.PUSH_INTENT.equals(intent.getAction()) ? intent : push;
		}
		assertNotNull(push);
		// The broadcast is limited to the app's own package.
		assertEquals(application.getPackageName(), push.getPackage());
		assertEquals("Hello partner", push.getStringExtra("message"));
		assertEquals("campaign=7", push.getStringExtra("key_value_pairs"));
		assertTrue(shadowOf(application).getNextStartedActivity() == null);
	}
}
