/*
 * Tests Welcome for a user without a usable session. The launcher goes through Overview to
 * Welcome, and login and registration check input locally before reporting server answers as
 * toasts. The buttons open their web or asset pages. OverviewTest also uses the static helpers,
 * which launch Welcome, type into fields, click and then idle the main looper, read a tagged
 * WebviewFragment's last URL, and poll for a toast text.
 */
package com.seltatec.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.EditText;

import com.seltatec.android.models.Configuration;
import com.seltatec.android.models.ConfigurationFactory;
import com.seltatec.android.utils.SimpleCrypto;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import de.velvilia.app.R;
import de.velvilia.app.RespondiApplication;
import support.App;

import java.lang.reflect.Field;
import java.util.Properties;

/** The screens of a user without a session: login, registration and their pages. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {

	static Welcome welcome() throws Exception {
		// Builds Welcome through App.launch from an explicit intent instead of the launcher path.
		return App.launch(new Intent(org.robolectric.RuntimeEnvironment.getApplication(), Welcome.class));
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		// Idling after the click runs whatever the click posted to the main looper, such as
		// fragment transactions and toasts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	static String page(BaseActivity activity, String tag) {
		WebviewFragment fragment = (WebviewFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
		// The fragment is looked up by tag and must be a WebviewFragment with a view, or the cast
		// or the getView call fails the test.
		return shadowOf((WebView) fragment.getView().findViewById(R.id.webview)).getLastLoadedUrl();
	}

	static void waitForToast(final String text) throws Exception {
		// Toasts that carry server answers appear only after background work, so the test polls
		// until the latest toast has the text.
		App.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void launcherWithoutSessionShowsLoginThatValidatesAndRefusesAWrongPassword() throws Exception {
		// Without stored credentials the launcher still opens Overview, which then starts Welcome.
		Activity launched = App.fromLauncher();
		assertTrue(launched instanceof Overview);
		Welcome welcome = App.launch(App.started(launched));
		assertTrue(welcome.getSupportFragmentManager().findFragmentByTag("LoginFragment").isVisible());

		type(welcome, R.id.email, "");
		type(welcome, R.id.password, "");
		click(welcome, R.id.login_button);
		// Empty fields are refused locally, and the validation toast is there at once without
		// waiting.
		assertEquals(welcome.getString(R.string.validation_login_message), ShadowToast.getTextOfLatestToast());

		type(welcome, R.id.email, "test@example.com");
		type(welcome, R.id.password, "wrong");
		click(welcome, R.id.login_button);
		// A wrong password gives the failure toast only after the server answers. No password is
		// stored and no screen is started.
		waitForToast(welcome.getString(R.string.login_failed));
		assertNull(PreferenceManager.getDefaultSharedPreferences(welcome).getString("user_password", null));
		assertNull(shadowOf(welcome).getNextStartedActivity());
	}

	@Test
	public void aRefusedStoredSessionSendsTheUserToLogin() throws Exception {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication());
		// The stored password is encrypted from "changed" instead of the account's password, so
		// the session is refused and the launcher ends on Welcome.
		prefs.edit().putString("user_email", "test@example.com").putString("panelist_code", "P1000001")
				.putString("user_password", SimpleCrypto.encrypt("test@example.com", "changed")).commit();
		Intent next = App.started(App.fromLauncher());
		assertEquals(Welcome.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void forgottenPasswordInfoAndTermsOpenTheirPages() throws Exception {
		Configuration configuration = ConfigurationFactory.getConfiguration(org.robolectric.RuntimeEnvironment.getApplication());
		// The forgotten-password and terms pages both carry the site for the current locale as a
		// chosen_site query parameter.
		String site = "?chosen_site=" + RespondiApplication.getSiteIdForLocale();

		ActivityController<Welcome> controller = Robolectric.buildActivity(Welcome.class).setup();
		click(controller.get(), R.id.forgotten_password_button);
		assertEquals(configuration.getWebsiteHost() + configuration.getForgottenPasswordUri() + site, page(controller.get(), "WebviewFragment"));
		// After recreate the WebviewFragment is still present on the forgotten password page; only
		// the URL prefix is checked.
		controller.recreate();
		assertTrue(page(controller.get(), "WebviewFragment").startsWith(configuration.getWebsiteHost() + configuration.getForgottenPasswordUri()));

		Welcome welcome = welcome();
		click(welcome, R.id.lregister_button);
		click(welcome, R.id.info_button);
		// The info page is a bundled English asset, and the next line checks that the asset
		// exists.
		assertEquals("file:///android_asset/info_en.html", page(welcome, "InfoWebviewFragment"));
		assertNotNull(welcome.getAssets().open("info_en.html"));
		// Back removes the info fragment, shows registration again, and leaves the action bar
		// hidden.
		welcome.onBackPressed();
		assertTrue(welcome.getSupportFragmentManager().findFragmentByTag("RegistrationFragment").isVisible());
		assertNull(welcome.getSupportFragmentManager().findFragmentByTag("InfoWebviewFragment"));
		assertFalse(welcome.getSupportActionBar().isShowing());

		welcome = welcome();
		click(welcome, R.id.lregister_button);
		click(welcome, R.id.terms_button);
		assertEquals(configuration.getWebsiteHost() + configuration.getTermsUri() + site, page(welcome, "InfoWebviewFragment"));
	}

	@Test
	public void registrationRefusesAShortPasswordAndAUsedEmailThenLandsOnOverview() throws Exception {
		Welcome welcome = welcome();
		click(welcome, R.id.lregister_button);
		String email = "new" + System.nanoTime() + "@example.com";
		type(welcome, R.id.firstname, "Ada");
		type(welcome, R.id.lastname, "Lovelace");
		type(welcome, R.id.email, email);
		// A five-character password is refused locally before any request is sent.
		type(welcome, R.id.password, "12345");
		click(welcome, R.id.register_button);
		assertEquals(welcome.getString(R.string.validation_registration_pwd_message), ShadowToast.getTextOfLatestToast());

		// A six-character password passes validation, but the email is already registered, so the
		// server refuses it.
		type(welcome, R.id.email, "test@example.com");
		type(welcome, R.id.password, "123456");
		click(welcome, R.id.register_button);
		waitForToast(welcome.getString(R.string.email_already_in_use));

		// The static configuration field of ConfigurationFactory is replaced by reflection with
		// the app's settings, except that soap_host points to port 1 on the local host, where
		// registration cannot reach a server.
		Field configuration = ConfigurationFactory.class.getDeclaredField("configuration");
		configuration.setAccessible(true);
		Properties noServer = new Properties();
		noServer.load(welcome.getAssets().open(ConfigurationFactory.SETTINGS_FILE));
		noServer.setProperty("soap_host", "http://127.0.0.1:1");
		configuration.set(null, new Configuration(noServer));
		try {
			click(welcome, R.id.register_button);
			waitForToast(welcome.getString(R.string.no_registration_possible));
		} finally {
			// Putting null back in finally removes the unreachable configuration even when the
			// wait fails.
			configuration.set(null, null);
		}

		// With the new email the registration succeeds and starts Overview with the login extra
		// set, storing the email and a panelist code.
		type(welcome, R.id.email, email);
		click(welcome, R.id.register_button);
		Intent next = App.started(welcome);
		assertEquals(Overview.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("login", false));
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(welcome);
		assertEquals(email, prefs.getString("user_email", null));
		assertNotNull(prefs.getString("panelist_code", null));

		Overview overview = App.launch(next);
		// The Overview opened from that intent shows OverviewFragment and starts nothing further.
		assertNotNull(overview.getSupportFragmentManager().findFragmentByTag("OverviewFragment"));
		assertNull(shadowOf(overview).getNextStartedActivity());
	}
}
