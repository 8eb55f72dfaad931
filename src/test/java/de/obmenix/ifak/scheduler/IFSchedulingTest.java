/*
 * Drives the tracking module through its alarms, the way the system would. The login in
 * loginAsNewUser schedules the alarms. fire() triggers a receiver's alarm on the shadow
 * AlarmManager and runs the main looper, and the service intent that the receiver started is then
 * handled directly on a service built from it. track() and upload() each wrap one such round.
 * heldByServer reads back what the replacement server stored. BrowserHistory stands in for the
 * "browser" content provider: it gives the URL tracker one visited address, or throws when it has
 * none.
 */
package de.obmenix.ifak.scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.InputStreamReader;
import java.net.URL;
import java.util.List;

import de.obmenix.ifak.model.IFDefaultConfig;
import de.obmenix.ifak.model.IFInterval;
import de.obmenix.ifak.model.IFSurveyConfig;
import de.obmenix.ifak.persistence.dao.IFDAOTrackDataAbstract;
import de.obmenix.ifak.persistence.dao.IFDefaultConfigDAO;
import de.obmenix.ifak.persistence.db.IFDataManager;
import de.obmenix.ifak.services.IFConfigurationService;
import de.obmenix.ifak.services.IFGpsTrackDataService;
import de.obmenix.ifak.services.IFUrlTrackDataService;
import de.obmenix.ifak.util.IFConcurrentUtil;
import support.TestServer;
import support.TrackingModule;

/**
 * The tracking module's rounds as the system runs them: the login schedules the alarms, an alarm
 * starts its receiver, the receiver starts its service.
 */
@RunWith(RobolectricTestRunner.class)
public class IFSchedulingTest {

	/** Has one survey configuration in stubs/server/data/tracking_survey_configs.json. */
	private static final String USER = "test@example.com";

	/**
	 * These fields are set in loginAsNewUser before every test.
	 */
	private Context context;
	private IFDataManager database;
	private long userid;

	@Before
	public void loginAsNewUser() throws Exception {
		TrackingModule.freshDatabase();
		context = TrackingModule.context();
		TrackingModule.login(USER);
		database = TrackingModule.database();
		userid = database.getUserDAO().getUser(USER).getUserid();
		// Registered under the "browser" authority, this provider gives every tracking round
		// exactly one URL. A test can register a provider with null in its place to make reading
		// the history fail.
		ShadowContentResolver.registerProviderInternal("browser", new BrowserHistory("http://example.com/visited"));
		// The call makes sure the replacement server is running before any upload needs it; its
		// return value is not needed here.
		TestServer.url();
		// Services started during login are cleared, so that fire() gets the service started by
		// the receiver and not a leftover one.
		shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
	}

	@Test
	public void loginSchedulesTrackerAndUploadAlarmsAndTheUploadTheConfigAlarm() throws Exception {
		assertTrue(alarm(IFTrackerAlarmReceiver.class) != null);
		assertTrue(alarm(IFUploadAlarmReceiver.class) != null);
		// no survey start or stop ahead yet
		assertNull(alarm(IFConfigAlarmReceiver.class));

		// The upload stores the server's survey configuration, and that gives the config alarm a
		// survey start or stop ahead to be scheduled at.
		upload();
		assertEquals(4102444800000L, alarm(IFConfigAlarmReceiver.class).triggerAtTime);
	}

	@Test
	public void trackerAlarmRecordsOneRowPerAllowedTrackerAndReleasesItsLock() throws Exception {
		// Traffic tracking is turned off in the default configuration, so one tracker has to be
		// skipped in the round.
		IFDefaultConfig config = defaults().loadDefaultConfigurationForUser(userid);
		config.setTrafficTrackingEnabled(false);
		defaults().update(config);

		String uuid = track();
		assertEquals(1, database.getIntervalDAO().countEntries());
		assertEquals(1, database.getGpsDAO().loadEntities(uuid).size());
		assertEquals("http://example.com/visited", database.getUrlDAO().loadEntities(uuid).get(0).getUrl());
		assertEquals(1, database.getConnectivityDAO().loadEntities(uuid).size());
		assertEquals(context.getPackageName(), database.getActiveAppDAO().loadEntities(uuid).get(0).getActiveApp());
		assertEquals(0, database.getTrafficDAO().countEntries());
		// One free permit and a released wake lock show that the round gave back both the lock and
		// the wake lock it took.
		assertEquals(1, IFConcurrentUtil.available.availablePermits());
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void aFailingTrackerStillReportsBack() throws Exception {
		// Replacing the provider makes its query throw, so the URL tracker fails while the other
		// trackers still run.
		ShadowContentResolver.registerProviderInternal("browser", new BrowserHistory(null));

		String uuid = track();
		assertEquals(0, database.getUrlDAO().countEntries());
		// Traffic is still enabled here, so its row shows that the other trackers kept working
		// after the URL tracker failed.
		assertEquals(1, database.getTrafficDAO().loadEntities(uuid).size());
		assertEquals(1, IFConcurrentUtil.available.availablePermits());
		// The failure is written to the error log under the class name of the URL tracker.
		assertEquals(IFUrlTrackDataService.class.getName(), database.getErrorLogDAO().loadEntities().get(0).getErrorClass());
	}

	@Test
	public void overTheStorageLimitTheOldestIntervalLosesItsData() throws Exception {
		IFDefaultConfig config = defaults().loadDefaultConfigurationForUser(userid);
		// A limit of one byte is exceeded by any stored data. The second round therefore marks the
		// first interval as deleted and drops its rows, and it keeps the newest one.
		config.setMaximumLocalStorageInBytes(1);
		defaults().update(config);

		String first = track();
		String second = track();
		// The selection string is built from the uuid that track() returned for the first round.
		List<IFInterval> intervals = database.getIntervalDAO().loadEntities("uuid = '" + first + "'", null);
		assertTrue(intervals.get(0).isDeleted());
		assertEquals(0, database.getGpsDAO().loadEntities(first).size());
		assertEquals(1, database.getGpsDAO().loadEntities(second).size());
	}

	@Test
	public void resetEmptiesTheDatabase() throws Exception {
		track();
		database.reset();
		assertEquals(0, database.getIntervalDAO().countEntries());
		assertEquals(0, database.getGpsDAO().countEntries());
	}

	@Test
	public void uploadAlarmStoresTheSurveysAndHandsTheIntervalsToTheServer() throws Exception {
		String uuid = track();

		// The upload fetches the surveys from the server and sends the stored intervals there.
		// Afterwards the local intervals and all five track-data tables are empty.
		upload();
		List<IFSurveyConfig> surveys = database.getSurveyConfigDAO(context).loadAllSurveyConfiguration(userid);
		assertEquals(1, surveys.size());
		assertEquals(4711, surveys.get(0).getSurveyID());
		assertEquals(0, database.getIntervalDAO().countEntries());
		for (IFDAOTrackDataAbstract<?> trackedData : new IFDAOTrackDataAbstract<?>[] { database.getGpsDAO(), database.getUrlDAO(),
				database.getConnectivityDAO(), database.getActiveAppDAO(), database.getTrafficDAO() }) {
			assertEquals(0, trackedData.countEntries());
		}
		// The server keeps each interval together with its username and one array for each
		// tracker. Each array entry points back to its interval through the "interval" field.
		JsonObject held = heldByServer(uuid);
		assertEquals(USER, held.get("username").getAsString());
		for (String trackedData : new String[] { "gps", "url", "connectivity", "activeApp", "traffic" }) {
			JsonArray entries = held.getAsJsonArray(trackedData);
			assertEquals(trackedData, 1, entries.size());
			assertEquals(uuid, entries.get(0).getAsJsonObject().get("interval").getAsString());
		}
		assertEquals("http://example.com/visited", held.getAsJsonArray("url").get(0).getAsJsonObject().get("url").getAsString());
	}

	@Test
	public void wifiOnlyWithoutWifiSendsNothing() throws Exception {
		// With WLAN only switched on and no WLAN available, the upload sends nothing. It does not
		// even fetch the surveys: the interval stays local, no survey is stored and the server
		// does not hold the interval.
		IFDefaultConfig config = defaults().loadDefaultConfigurationForUser(userid);
		config.setOnlySendDataWithWifiEnabled(true);
		defaults().update(config);
		String uuid = track();

		upload();
		assertEquals(1, database.getIntervalDAO().countEntries());
		assertEquals(0, database.getSurveyConfigDAO(context).loadAllSurveyConfiguration(userid).size());
		assertNull(heldByServer(uuid));
	}

	@Test
	public void configAlarmRecalculatesFromTheSurveysCurrentThen() throws Exception {
		IFSurveyConfig survey = new IFSurveyConfig();
		survey.setUserid(userid);
		survey.setSurveyID(7);
		survey.setTitle("Evening survey");
		// The survey starts 400 ms from now, which is before the 500 ms sleep below ends. So the
		// alarm is already due when it is fired.
		survey.setStartTimestamp(System.currentTimeMillis() + 400);
		survey.setStopTimestamp(System.currentTimeMillis() + 3600000);
		// The survey enables only URL tracking. GPS is allowed before the survey starts and must
		// be refused once the survey is current.
		survey.setUrlTrackingEnabled(true);
		database.getSurveyConfigDAO(context).insert(survey);
		// setAlarm schedules the config alarm for the next survey boundary ahead, which here is
		// the start of the survey.
		new IFConfigAlarmReceiver().setAlarm(context);
		IFGpsTrackDataService gps = new IFGpsTrackDataService(context);
		assertTrue(IFConfigurationService.getInstance(context).isTrackerAllowed(gps));
		ShadowAlarmManager.ScheduledAlarm alarm = alarm(IFConfigAlarmReceiver.class);
		assertEquals(survey.getStartTimestamp(), alarm.triggerAtTime);

		// The test sleeps past the start before firing, so the receiver recalculates while the
		// survey is current. It then schedules the next alarm at the stop.
		Thread.sleep(500);
		alarms().fireAlarm(alarm);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(IFConfigurationService.getInstance(context).isTrackerAllowed(gps));
		assertEquals(survey.getStopTimestamp(), alarm(IFConfigAlarmReceiver.class).triggerAtTime);
	}

	private IFDefaultConfigDAO defaults() throws Exception {
		return database.getDefaultConfigDAO(context);
	}

	private ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
	}

	/**
	 * Returns the first scheduled alarm whose pending intent targets the given receiver class, or
	 * null if there is none.
	 */
	private ShadowAlarmManager.ScheduledAlarm alarm(Class<?> receiver) {
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
			if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(receiver.getName())) {
				return alarm;
			}
		}
		return null;
	}

	/** Fires the receiver's alarm; returns the intent of the service the receiver starts. */
	private Intent fire(Class<?> receiver) {
		alarms().fireAlarm(alarm(receiver));
		// Running the main looper delivers the alarm's broadcast to its receiver, and the receiver
		// starts its service.
		shadowOf(Looper.getMainLooper()).idle();
		// This call consumes the started-service entry, so each call to fire() sees only the
		// service started by this alarm.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
	}

	/** One tracking round; returns the uuid of its interval. */
	private String track() throws Exception {
		Intent started = fire(IFTrackerAlarmReceiver.class);
		// onHandleIntent is called directly, so the whole round runs synchronously on the test
		// thread before the rows are read.
		Robolectric.buildService(IFTrackerSchedulingService.class, started).create().get().onHandleIntent(started);
		List<IFInterval> intervals = database.getIntervalDAO().loadEntities(null, null);
		// The last interval loaded is taken to be the one written by this round.
		return intervals.get(intervals.size() - 1).getUuid();
	}

	private void upload() {
		Intent started = fire(IFUploadAlarmReceiver.class);
		Robolectric.buildService(IFUploadSchedulingService.class, started).create().get().onHandleIntent(started);
	}

	private static JsonObject heldByServer(String uuid) throws Exception {
		// The @ in the username is encoded as %40 so that it can be sent in the query string.
		URL url = new URL(TestServer.url() + "/tracking/intervals?username=" + USER.replace("@", "%40"));
		try (InputStreamReader reader = new InputStreamReader(url.openStream(), "UTF-8")) {
			for (JsonElement interval : JsonParser.parseReader(reader).getAsJsonArray()) {
				// A linear scan for the interval with a matching uuid; null means the server does
				// not hold it.
				if (uuid.equals(interval.getAsJsonObject().get("uuid").getAsString())) {
					return interval.getAsJsonObject();
				}
			}
		}
		return null;
	}

	/** The browser's history with one visited URL; with none, reading it fails. */
	static class BrowserHistory extends ContentProvider {
		/**
		 * Null makes query throw instead of returning a cursor.
		 */
		private final String url;

		BrowserHistory(String url) {
			this.url = url;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			if (url == null) {
				throw new IllegalStateException("no history");
			}
			// A single column named "url" holding exactly one row.
			MatrixCursor cursor = new MatrixCursor(new String[] { "url" });
			cursor.addRow(new Object[] { url });
			return cursor;
		}

		@Override
		public boolean onCreate() {
			// The remaining provider methods return neutral values, because the tests only ever
			// query this provider.
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}
}
