/*
 * Covers the document subclasses NagScreen, User and ContentItem. Each one is saved, looked up
 * through its own finders, and checked to come back as its own type. The nag screen test also
 * drives displayRandomNagScreen with default shared preferences and reads the result through
 * Robolectric's AlertDialog shadow.
 */
package com.melvador.core.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import support.TestConfiguration;

@RunWith(RobolectricTestRunner.class)
public class TypedDocumentTest {

	@Before
	public void setUp() {
		TestConfiguration.configure();
	}

	@Test
	public void nagScreenShowsAfterLaunchCountUntilItsNagCount() {
		// A priority derived from nanoTime keeps findAllByPriority limited to this nag. The
		// remainder keeps the value below 1,000,000 before the int cast.
		int priority = (int) (System.nanoTime() % 1000000);
		NagScreen nag = new NagScreen();
		nag.setValue("nag_screen_id", "rate" + priority);
		nag.setValue("name", "Rate us");
		nag.setValue("message", "Please rate the app");
		nag.setValue("cancel_button", true);
		nag.setValue("nag_count", 1);
		nag.setValue("views", 0);
		nag.setValue("priority", priority);
		// The locale is set to the device's default language, which lets the nag match the test
		// environment.
		nag.setValue("locale", Locale.getDefault().getLanguage());
		assertTrue(nag.save());
		Activity activity = Robolectric.setupActivity(Activity.class);
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
		List<DocumentBase> nags = NagScreen.findAllByPriority(priority);

		// With 2 as the fourth argument, the first two calls return null and create no dialog.
		// Only the third call returns this nag and shows it.
		assertNull(NagScreen.displayRandomNagScreen(activity, preferences, nags, 2, null));
		assertNull(NagScreen.displayRandomNagScreen(activity, preferences, nags, 2, null));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(nag.getId(), NagScreen.displayRandomNagScreen(activity, preferences, nags, 2, null).getId());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Please rate the app", shadowOf(dialog).getMessage());
		// The showing is written back to the stored record: views goes from 0 to 1.
		assertEquals(1, NagScreen.findByNagScreenId("rate" + priority).getValue("views"));

		// Now that views has reached nag_count 1, the call returns null and no new dialog replaces
		// the last one, even with 0 as the fourth argument.
		assertNull(NagScreen.displayRandomNagScreen(activity, preferences, nags, 0, null));
		assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void userLogsInOnlyWithItsPassword() {
		// A unique username makes exists() false before the first save.
		String name = "panelist" + System.nanoTime();
		User user = new User();
		user.setUsername(name);
		user.setPassword("secret");
		user.setEmail("panelist@example.com");
		assertFalse(user.exists());
		assertTrue(user.save());
		assertTrue(user.exists());
		// login returns the saved user for the right password and null for a wrong one.
		assertEquals(user.getId(), User.login(name, "secret").getId());
		assertNull(User.login(name, "wrong"));
		assertEquals("panelist@example.com", User.findByUsername(name).getEmail());
		assertTrue(User.findAll().get(0) instanceof User);
		// The size argument 80 appears in the URL as the s query parameter.
		assertEquals("http://www.gravatar.com/avatar/77e2e31c60631adc10f915ea8ea3171f.jpg?s=80", user.gravatarUrl(80));
	}

	@Test
	public void contentItemsAreFoundAsContentItems() {
		ContentItem item = new ContentItem();
		item.setValue("title", "News");
		assertTrue(item.save());
		assertEquals("News", ContentItem.findContentItemById(item.getId()).getValue("title"));
		// findAll called on a subclass yields instances of that subclass.
		assertTrue(ContentItem.findAll().get(0) instanceof ContentItem);
	}
}
