/*
 * Drives Overview under Robolectric as a panelist with a session. The first test logs in through
 * Welcome, lists the surveys, opens one in a web view, and answers its photo question from the
 * camera and from the gallery. The second starts from stored preferences and walks the tabs, the
 * options menu pages, the tracker and logout; the third checks the invitation list. The static
 * helpers idle the main looper to settle fragment transactions, read the URL a fragment's WebView
 * loaded last, and find a sent broadcast by its action.
 */
package com.seltatec.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.ListView;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.seltatec.android.models.Configuration;
import com.seltatec.android.models.ConfigurationFactory;
import com.seltatec.android.models.Panelist;
import com.seltatec.android.utils.SimpleCrypto;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import de.obmenix.ifak.ui.IFConfigurationActivity;
import de.velvilia.app.Constants;
import de.velvilia.app.R;
import de.velvilia.app.RespondiApplication;
import support.App;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/** The screens of a panelist with a session: surveys, rewards, menu pages, invitations, logout. */
@RunWith(RobolectricTestRunner.class)
public class OverviewTest {

	static Fragment shown(Overview overview) {
		// Idling the main looper first runs pending fragment transactions, so the fragment
		// returned is the one now in R.id.root.
		shadowOf(Looper.getMainLooper()).idle();
		return overview.getSupportFragmentManager().findFragmentById(R.id.root);
	}

	static String loaded(Fragment fragment) throws Exception {
		// WebviewFragment pages keep their WebView under R.id.webview; any other fragment passed
		// here must have R.id.survey_webview.
		return shadowOf((WebView) fragment.getView().findViewById(fragment instanceof WebviewFragment ? R.id.webview : R.id.survey_webview)).getLastLoadedUrl();
	}

	/**
	 * Returns the first broadcast sent with the given action, or null if there is none.
	 */
	static Intent broadcast(String action) {
		for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if (action.equals(intent.getAction())) {
				return intent;
			}
		}
		return null;
	}

	static byte[] read(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Copies the response one byte at a time until read() returns -1, then returns all the
		// bytes.
		for (int b; (b = in.read()) >= 0;) {
			out.write(b);
		}
		return out.toByteArray();
	}

	static void back(Overview overview) {
		// Back is delivered as a key-down event to onKeyDown, and every caller expects it to lead
		// back to the survey list fragment.
		overview.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(shown(overview) instanceof OverviewFragment);
	}

	/** The app's statics outlive an activity here: what Overview.onDestroy would reset. */
	@After
	public void tearDown() {
		RespondiApplication.photoUploadDialog = false;
	}

	@Test
	public void loginListsTheActiveSurveysAndASurveyUploadsItsPhoto() throws Exception {
		// Login runs through the real Welcome screen; App.started returns the intent it starts and
		// App.launch turns that intent into the Overview.
		Welcome welcome = WelcomeTest.welcome();
		WelcomeTest.type(welcome, R.id.email, "test@example.com");
		WelcomeTest.type(welcome, R.id.password, "test123");
		WelcomeTest.click(welcome, R.id.login_button);
		final Overview overview = App.launch(App.started(welcome));
		// No further activity is started, so the Overview remains the current screen.
		assertNull(shadowOf(overview).getNextStartedActivity());
		assertEquals("test@example.com", broadcast(Constants.LOGIN_INTENT_ACTION).getStringExtra("email"));
		// The login broadcast carries the email and is limited to the app's own package.
		assertEquals(overview.getPackageName(), broadcast(Constants.LOGIN_INTENT_ACTION).getPackage());

		final OverviewFragment surveys = (OverviewFragment) shown(overview);
		// Surveys load in the background, so the test waits until the list has an adapter.
		App.waitFor(() -> surveys.getListView().getAdapter() != null);
		ListView list = surveys.getListView();
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Mobile shopping", ((SurveyRowModel) list.getAdapter().getItem(0)).getTitle());
		assertEquals("Breakfast habits", ((SurveyRowModel) list.getAdapter().getItem(1)).getTitle());

		list.performItemClick(null, 0, 0);
		final SurveyDetailsFragment survey = (SurveyDetailsFragment) shown(overview);
		// Opening the first row loads the survey page with survey_id 1.
		assertEquals("http://127.0.0.1:18642/survey?survey_id=1", loaded(survey));

		// The empty loop drains earlier start-for-result intents, so the next one read is the
		// camera intent.
		while (shadowOf(overview).getNextStartedActivityForResult() != null) {
		}
		survey.launchDialog();
		// The positive button chooses the camera. Idling lets the click's work run before the
		// started intent is read.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent camera = shadowOf(overview).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera intent names an output file in EXTRA_OUTPUT. The test writes a 640 by 480 PNG
		// there itself, as the camera would.
		File file = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		FileOutputStream picture = new FileOutputStream(file);
		Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, picture);
		picture.close();
		// Detaching and reattaching the fragment rebuilds its view before the result arrives, so
		// the result has to be handled with the rebuilt view.
		overview.getSupportFragmentManager().beginTransaction().detach(survey).attach(survey).commit();
		shown(overview);
		shadowOf(overview).receiveResult(camera, Activity.RESULT_OK, null);
		// The upload runs in the background. When it is done, the page is sent a javascript: URL
		// that calls returnToSurvey with a status and two URLs.
		App.waitFor(() -> loaded(survey).contains("returnToSurvey"));
		Matcher answer = Pattern.compile("returnToSurvey\\('(\\w+)', '([^']+)', '([^']+)'\\)").matcher(loaded(survey));
		assertTrue(loaded(survey), answer.find());
		assertEquals("success", answer.group(1));
		// The first URL serves exactly the bytes of the file on disk. That file was rewritten
		// before the upload and now decodes to 480 by 320.
		byte[] uploaded = read(answer.group(2));
		assertArrayEquals(Files.readAllBytes(file.toPath()), uploaded);
		BufferedImage scaled = ImageIO.read(new ByteArrayInputStream(uploaded));
		assertEquals(480, scaled.getWidth());
		assertEquals(320, scaled.getHeight());
		// The second URL serves an image at most 480 pixels wide.
		assertTrue(ImageIO.read(new ByteArrayInputStream(read(answer.group(3)))).getWidth() <= 480);

		survey.launchDialog();
		// The neutral button chooses the gallery. For the content URI returned below, the page
		// receives returnToSurvey with 'error' and two nulls.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent picker = shadowOf(overview).getNextStartedActivityForResult().intent;
		shadowOf(overview).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.example.gallery/pictures/1")));
		assertEquals("javascript:(function() { returnToSurvey('error', null, null); })()", loaded(survey));

		back(overview);
	}

	@Test
	public void aStoredSessionOpensTheOverviewWithItsTabsAndPagesAndLogsOut() throws Exception {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		// A stored email, panelist code and password encrypted with the email as key let the
		// launcher open Overview without the login screen.
		prefs.edit().putString("user_email", "test@example.com").putString("panelist_code", "P1000001")
				.putString("user_password", SimpleCrypto.encrypt("test@example.com", "test123")).commit();
		final Overview overview = (Overview) App.fromLauncher();
		// The stored session is checked before the survey list appears, so the test waits for that
		// fragment.
		App.waitFor(() -> shown(overview) instanceof OverviewFragment);
		assertNull(shadowOf(overview).getNextStartedActivity());

		// Tab 1 shows the rewards page at the URL that Panelist.getRewardsUrl builds from the
		// stored preferences.
		overview.getSupportActionBar().selectTab(overview.getSupportActionBar().getTabAt(1));
		assertEquals(Panelist.getRewardsUrl(overview, prefs), loaded(shown(overview)));
		back(overview);

		MenuBuilder menu = new MenuBuilder(overview);
		overview.onCreateOptionsMenu(menu);
		Configuration configuration = ConfigurationFactory.getConfiguration(overview);
		// items and uris are parallel arrays. Selecting menu item i must load the website host
		// plus uris[i], and back must return to the surveys each time.
		int[] items = { R.id.m_score, R.id.m_settings, R.id.m_rules, R.id.m_faq, R.id.m_privacy, R.id.m_contact, R.id.m_imprint };
		String[] uris = { configuration.getScoreUri(), configuration.getSettingsUri(), configuration.getRulesUri(), configuration.getFaqUri(),
				configuration.getPrivacyUri(), configuration.getContactUri(), configuration.getImprintUri() };
		for (int i = 0; i < items.length; i++) {
			assertTrue(overview.onOptionsItemSelected(menu.findItem(items[i])));
			assertEquals(configuration.getWebsiteHost() + uris[i], loaded(shown(overview)));
			back(overview);
		}

		// The tracker item starts IFConfigurationActivity instead of loading a page.
		overview.onOptionsItemSelected(menu.findItem(R.id.m_tracker));
		assertEquals(IFConfigurationActivity.class.getName(), shadowOf(overview).getNextStartedActivity().getComponent().getClassName());

		// The device association flag is set once the session is running. Logout clears it
		// together with all three stored credentials.
		assertTrue(prefs.getBoolean("device_assoc", false));
		overview.onOptionsItemSelected(menu.findItem(R.id.m_logout));
		// Logout starts Welcome and broadcasts the email, limited to the app's own package.
		assertEquals(Welcome.class.getName(), App.started(overview).getComponent().getClassName());
		assertEquals("test@example.com", broadcast(Constants.LOGOUT_INTENT_ACTION).getStringExtra("email"));
		assertEquals(overview.getPackageName(), broadcast(Constants.LOGOUT_INTENT_ACTION).getPackage());
		assertFalse(prefs.getBoolean("device_assoc", true));
		assertFalse(prefs.contains("user_email") || prefs.contains("user_password") || prefs.contains("panelist_code"));
	}

	@Test
	public void invitationMenuListsFacebookAndEmailAndFacebookStartsItsLogin() throws Exception {
		// setup() takes the activity through create, start and resume before the invitation
		// fragment is put into R.id.root.
		Overview overview = Robolectric.buildActivity(Overview.class).setup().get();
		InvitationOverviewFragment invitation = new InvitationOverviewFragment();
		overview.getSupportFragmentManager().beginTransaction().replace(R.id.root, invitation).commit();
		shown(overview);
		overview.getSupportFragmentManager().beginTransaction().detach(invitation).attach(invitation).commit();
		shown(overview);
		ListView list = (ListView) invitation.getView().findViewById(R.id.list1);
		// The list has three rows: Facebook second and the email entry third.
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("Facebook", ((SurveyRowModel) list.getAdapter().getItem(1)).getTitle());
		assertEquals(overview.getString(R.string.email2), ((SurveyRowModel) list.getAdapter().getItem(2)).getTitle());

		// The empty loop drains earlier started activities, so the next one read is the one
		// started by the Facebook row.
		while (shadowOf(overview).getNextStartedActivity() != null) {
		}
		list.performItemClick(null, 1, 0);
		assertEquals("com.facebook.LoginActivity", shadowOf(overview).getNextStartedActivity().getComponent().getClassName());
	}
}
