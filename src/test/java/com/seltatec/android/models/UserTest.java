/*
 * Tests User registration and login against the test server. Each test registers a new panelist
 * with a random email and logs in through isValidPanelistLogin. It then checks what ends up in the
 * default shared preferences and whether reloadSession accepts the stored session.
 */
package com.seltatec.android.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.seltatec.android.utils.SimpleCrypto;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.UUID;

import support.TestConfiguration;

@RunWith(RobolectricTestRunner.class)
public class UserTest {

	private Context context;
	private SharedPreferences preferences;
	private String email;

	@Before
	public void setUp() {
		context = PanelTestSupport.start();
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// A random UUID makes every email unused, so registration never meets an email that is
		// already taken.
		email = "anna." + UUID.randomUUID() + "@example.com";
	}

	@Test
	public void registeredPanelistLogsInAndReloadsSession() throws Exception {
		// A successful registration has no error code and carries the new panelist code.
		RegistrationResponse registration = PanelTestSupport.newUser(email, "secret1").addNewPanelist(context);
		assertNull(registration.getErrorCode());
		assertNotNull(registration.getPanelistCode());

		// With true as the last argument the password ends up stored, encrypted with the email as
		// key, and it decrypts back to the plain password.
		assertTrue(User.isValidPanelistLogin(context, preferences, "login_type_auto_detect", email, "secret1", true));
		String stored = preferences.getString("user_password", null);
		assertNotEquals("secret1", stored);
		assertEquals("secret1", SimpleCrypto.decrypt(email, stored));
		assertEquals(registration.getPanelistCode(), Panelist.getPanelistCode(preferences));
		// The login also registers the device, and the device's association carries the email.
		assertEquals(email, TestConfiguration.deviceToken().getJSONObject("association").getString("email"));

		assertTrue(User.reloadSession(context, preferences));
	}

	@Test
	public void wrongPasswordFailsAndClearsStoredPassword() {
		PanelTestSupport.newUser(email, "secret1").addNewPanelist(context);
		assertTrue(User.isValidPanelistLogin(context, preferences, "login_type_auto_detect", email, "secret1", false));

		// After a failed login no password is stored, and reloadSession then returns false.
		assertFalse(User.isValidPanelistLogin(context, preferences, "login_type_auto_detect", email, "secret2", true));
		assertNull(preferences.getString("user_password", null));
		assertFalse(User.reloadSession(context, preferences));
	}
}
