package com.melvador.core.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import support.TestConfiguration;
import support.TestServer;

@RunWith(RobolectricTestRunner.class)
public class ConfigurationFactoryTest {

	private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

	/** newConfiguration as at a new process start with these preferences; the server's token for it. */
	private JSONObject tokenAfterStart() throws Exception {
		Configuration inForce = ConfigurationFactory.getConfiguration();
		Field configuration = ConfigurationFactory.class.getDeclaredField("configuration");
		configuration.setAccessible(true);
		configuration.set(null, null);
		try {
			ConfigurationFactory.newConfiguration(preferences, "tester", "test-app", "development", "test-key", TestServer.url(), null, null, "bench");
			return TestConfiguration.deviceToken();
		} finally {
			configuration.set(null, inForce);
		}
	}

	@Before
	public void setUp() {
		TestConfiguration.configure();
		preferences.edit().clear().commit();
	}

	@Test
	public void firstRunPostsDeviceTokenWithDeviceData() throws Exception {
		JSONObject token = tokenAfterStart();
		assertEquals(Build.MANUFACTURER, token.getString("device_manufacturer"));
		assertEquals(Build.MODEL, token.getString("device_model"));
		assertEquals(Build.VERSION.SDK_INT, token.getInt("sdk"));
		assertEquals("bench", token.getString("device_development_label"));
		assertEquals(Build.VERSION.SDK_INT, preferences.getInt("initialSystemVersion", 0));
	}

	@Test
	public void onlyRaisedSdkIsSentOnLaterRuns() throws Exception {
		preferences.edit().putString("application_config_key", "raised-" + System.nanoTime()).putInt("currentSystemVersion", Build.VERSION.SDK_INT - 1).commit();
		assertEquals(Build.VERSION.SDK_INT, tokenAfterStart().getInt("sdk"));
		assertEquals(Build.VERSION.SDK_INT, preferences.getInt("currentSystemVersion", 0));

		preferences.edit().putString("application_config_key", "same-" + System.nanoTime()).commit();
		assertNull(tokenAfterStart());
	}
}
