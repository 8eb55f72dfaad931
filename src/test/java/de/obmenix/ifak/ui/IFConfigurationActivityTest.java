/*
 * Drives the configuration screen for a logged-in user. open() builds the activity, sets it up and
 * runs the main looper. tab() returns the view of a pager fragment, and toggle() returns the
 * checkbox of one row in the settings list. The tests cover what the screen shows, saving a
 * toggle, recycled rows, callbacks reaching recreated or destroyed fragments, and a current survey
 * locking toggles. tearDown destroys the controller that open() built last, so every test must
 * call open().
 */
package de.obmenix.ifak.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import de.obmenix.ifak.R;
import de.obmenix.ifak.listener.IFOnConfigChangedListener.ConfigurationType;
import de.obmenix.ifak.mingle.IFMingleUserService;
import de.obmenix.ifak.model.IFSurveyConfig;
import de.obmenix.ifak.persistence.dao.IFDefaultConfigDAO;
import de.obmenix.ifak.ui.model.IFDefaultConfigurationItem;
import support.TrackingModule;

@RunWith(RobolectricTestRunner.class)
public class IFConfigurationActivityTest {

	/**
	 * Holds the controller from the most recent open(); tearDown destroys it.
	 */
	private ActivityController<IFConfigurationActivity> controller;

	@Before
	public void setUp() throws Exception {
		TrackingModule.freshDatabase();
		TrackingModule.login("anna@example.org");
	}

	@After
	public void tearDown() {
		controller.pause().stop().destroy();
	}

	private IFConfigurationActivity open() {
		controller = Robolectric.buildActivity(IFConfigurationActivity.class).setup();
		// Running the main looper lets posted work, such as loading the lists, finish before the
		// views are read.
		shadowOf(Looper.getMainLooper()).idle();
		return controller.get();
	}

	private static View tab(IFConfigurationActivity activity, int position) {
		return activity.mAppSectionsPagerAdapter.getItem(position).getView();
	}

	private static CheckBox toggle(IFConfigurationActivity activity, int row) {
		ListView list = (ListView) tab(activity, 0).findViewById(R.id.settingsAndSurveyList);
		// getChildAt counts only the visible children, so the row number equals the list position
		// only while the list is not scrolled.
		return (CheckBox) list.getChildAt(row).findViewById(R.id.checkBoxConfig);
	}

	@Test
	public void afterLoginTheScreenShowsTheActiveConfiguration() {
		IFConfigurationActivity activity = open();

		assertEquals(2, activity.getActionBar().getTabCount());
		ListView settings = (ListView) tab(activity, 0).findViewById(R.id.settingsAndSurveyList);
		// Six rows, in this order: WLAN only, active app, GPS, connectivity, URL, traffic. The
		// toggle indices used in the tests below follow this order.
		assertEquals(6, settings.getChildCount());
		// WLAN only first, then active app, GPS, connectivity, URL, traffic: a new user's default
		// configuration tracks everything on any network
		assertEquals(activity.getString(R.string.only_send_with_wlan_enabled),
				((TextView) settings.getChildAt(0).findViewById(R.id.textViewConfig)).getText().toString());
		assertFalse(toggle(activity, 0).isChecked());
		for (int row = 1; row < 6; row++) {
			assertTrue(toggle(activity, row).isChecked());
			assertTrue(toggle(activity, row).isEnabled());
		}

		View surveys = tab(activity, 1);
		// Without surveys the list is empty and the placeholder is shown instead.
		assertEquals(0, ((ListView) surveys.findViewById(R.id.settingsAndSurveyList)).getCount());
		assertEquals(View.VISIBLE, surveys.findViewById(R.id.placeholder).getVisibility());
	}

	/** Clicks a toggle and waits for the save's toast. */
	private static void clickAndAwaitSave(IFConfigurationActivity activity, int row) throws Exception {
		// The toast is reset so that a toast left over from an earlier save cannot end the wait
		// early.
		ShadowToast.reset();
		toggle(activity, row).performClick();
		// Polls for up to 10 s, every 20 ms, and runs the main looper each time so the result of
		// the background save can post its toast.
		long deadline = System.currentTimeMillis() + 10000;
		String saved = activity.getString(R.string.saving_configuration_successful);
		while (!saved.equals(ShadowToast.getTextOfLatestToast()) && System.currentTimeMillis() < deadline) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// If the deadline passed without the success toast, this assertion fails.
		assertEquals(saved, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void tickingAToggleSavesTheDefaultConfiguration() throws Exception {
		IFConfigurationActivity activity = open();
		// Row 0 is WLAN only, which starts out unticked, so this click switches it on.
		clickAndAwaitSave(activity, 0);

		long userid = IFMingleUserService.getInstance(activity).getCurrentUserFromDatabase().getUserid();
		assertTrue(TrackingModule.database().getDefaultConfigDAO(activity).loadDefaultConfigurationForUser(userid)
				.isOnlySendDataWithWifiEnabled());
		// refreshing the toggles after the save must not fail
		assertEquals(0, TrackingModule.database().getErrorLogDAO().countEntries());

		// the refreshed toggles save their own values
		clickAndAwaitSave(activity, 0);
		assertFalse(TrackingModule.database().getDefaultConfigDAO(activity).loadDefaultConfigurationForUser(userid)
				.isOnlySendDataWithWifiEnabled());

		// The screen is destroyed and opened again to show that the saved value is loaded back.
		// This also leaves tearDown a live controller to destroy.
		controller.pause().stop().destroy();
		activity = open();
		assertFalse(toggle(activity, 0).isChecked());
	}

	@Test
	public void aRecycledRowShowsAndChangesItsNewItem() {
		IFConfigurationActivity activity = open();
		ListView list = (ListView) tab(activity, 0).findViewById(R.id.settingsAndSurveyList);
		// the active app row (ticked) comes back for the WLAN only item (not ticked)
		View row = list.getAdapter().getView(0, list.getChildAt(1), list);
		assertEquals(activity.getString(R.string.only_send_with_wlan_enabled),
				((TextView) row.findViewById(R.id.textViewConfig)).getText().toString());
		CheckBox box = (CheckBox) row.findViewById(R.id.checkBoxConfig);
		assertFalse(box.isChecked());
		// Item 1 keeps its value, and ticking the reused box changes item 0. So the box's listener
		// is bound to the new item, not the old one.
		assertTrue(((IFDefaultConfigurationItem) list.getAdapter().getItem(1)).isValue());
		box.setChecked(true);
		assertTrue(((IFDefaultConfigurationItem) list.getAdapter().getItem(0)).isValue());
	}

	@Test
	public void fragmentsOfARecreatedScreenAreNoLongerCalledBack() throws Exception {
		IFConfigurationActivity activity = open();
		// the second time, the pager shows fragments the fragment manager restored
		controller.recreate();
		controller.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		// The log is reset so that only messages written after the update below are checked.
		ShadowLog.reset();
		long userid = IFMingleUserService.getInstance(activity).getCurrentUserFromDatabase().getUserid();
		IFDefaultConfigDAO defaults = TrackingModule.database().getDefaultConfigDAO(activity);
		// Updating with an unchanged configuration still sends the change callbacks to the
		// fragments.
		defaults.update(defaults.loadDefaultConfigurationForUser(userid));
		shadowOf(Looper.getMainLooper()).idle();
		// Every log entry of the "trackingmodule" tag has to stay below ERROR level.
		for (ShadowLog.LogItem log : ShadowLog.getLogsForTag("trackingmodule")) {
			assertTrue(log.msg, log.type < Log.ERROR);
		}
	}

	@Test
	public void callbacksToFragmentsWithoutViewOrScreenDoNotFail() throws Exception {
		// AsyncTasks now run inline on the calling thread, so the save started by the click
		// completes at once.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		IFConfigurationActivity activity = open();
		IFSettingsFragment settings = (IFSettingsFragment) activity.mAppSectionsPagerAdapter.getItem(0);
		IFSurveyListFragment surveys = (IFSurveyListFragment) activity.mAppSectionsPagerAdapter.getItem(1);
		// a save whose result arrives after the screen has gone
		toggle(activity, 0).performClick();
		// The survey fragment is detached so that it has no view when its onInsert callback
		// arrives.
		activity.getSupportFragmentManager().beginTransaction().detach(surveys).commit();
		activity.getSupportFragmentManager().executePendingTransactions();
		surveys.onInsert(ConfigurationType.SURVEY_CONFIGURATION);
		controller.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
		// The settings fragment gets onUpdate after its activity has been destroyed. The test
		// passes if neither callback throws.
		settings.onUpdate(ConfigurationType.DEFAULT_CONFIGURATION);
		// Opening again gives tearDown a live controller to destroy.
		open();
	}

	@Test
	public void aCurrentSurveyWithoutGpsLocksTheGpsToggleAndIsListed() throws Exception {
		long userid = IFMingleUserService.getInstance(TrackingModule.context()).getCurrentUserFromDatabase().getUserid();
		IFSurveyConfig survey = new IFSurveyConfig();
		survey.setUserid(userid);
		survey.setSurveyID(4711);
		survey.setTitle("Mobility study");
		survey.setStartTimestamp(System.currentTimeMillis() - 60000);
		survey.setStopTimestamp(System.currentTimeMillis() + 3600000);
		survey.setActiveAppTrackingEnabled(true);
		survey.setUrlTrackingEnabled(true);
		survey.setTrafficTrackingEnabled(true);
		TrackingModule.database().getSurveyConfigDAO(TrackingModule.context()).insert(survey);
		// one that has ended is not current
		survey.setSurveyID(4712);
		survey.setTitle("Old study");
		survey.setStopTimestamp(System.currentTimeMillis() - 1000);
		TrackingModule.database().getSurveyConfigDAO(TrackingModule.context()).insert(survey);

		IFConfigurationActivity activity = open();

		// Row 2 is GPS, which the current survey does not enable, so its toggle is locked off. Row
		// 3, connectivity, is locked as well. Row 1, active app, stays enabled and ticked.
		CheckBox gps = toggle(activity, 2);
		assertFalse(gps.isEnabled());
		assertFalse(gps.isChecked());
		assertFalse(toggle(activity, 3).isEnabled());
		assertTrue(toggle(activity, 1).isEnabled());
		assertTrue(toggle(activity, 1).isChecked());

		View surveys = tab(activity, 1);
		ListView list = (ListView) surveys.findViewById(R.id.settingsAndSurveyList);
		assertEquals(1, list.getChildCount());
		assertEquals("Mobility study",
				((TextView) list.getChildAt(0).findViewById(R.id.textViewActiveSurvey)).getText().toString());
		// The trackers that the survey enables are joined with ", " in this order.
		assertEquals("Active app, Traffic, URL",
				((TextView) list.getChildAt(0).findViewById(R.id.textViewActiveSurveyTracker)).getText().toString());
		assertEquals(View.GONE, surveys.findViewById(R.id.placeholder).getVisibility());
	}
}
