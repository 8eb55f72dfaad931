/*
 * Checks that storing survey configurations rewrites the active configuration kept in
 * SharedPreferences. setUp starts from an empty database and logs one user in. storeCurrentSurvey
 * inserts a survey that is running at the time of the test. The test then reads the preferences
 * directly and calls nothing else in between, so the survey inserts alone must bring the active
 * values up to date.
 */
package de.obmenix.ifak.listener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.obmenix.ifak.mingle.IFMingleUserService;
import de.obmenix.ifak.model.IFSurveyConfig;
import support.TrackingModule;

@RunWith(RobolectricTestRunner.class)
public class IFOnConfigChangedImplTest {

	/**
	 * Id of the user logged in by setUp; every stored survey is given this owner.
	 */
	private long userid;

	@Before
	public void setUp() throws Exception {
		TrackingModule.freshDatabase();
		TrackingModule.login("anna@example.org");
		userid = IFMingleUserService.getInstance(TrackingModule.context()).getCurrentUserFromDatabase().getUserid();
	}

	private void storeCurrentSurvey(long id, long traceInterval, long storageInBytes, boolean wifiOnly) throws Exception {
		IFSurveyConfig survey = new IFSurveyConfig();
		survey.setUserid(userid);
		survey.setSurveyID(id);
		survey.setTitle("Study " + id);
		// The survey starts a minute in the past and stops an hour ahead, so it is current when
		// the preferences are read.
		survey.setStartTimestamp(System.currentTimeMillis() - 60000);
		survey.setStopTimestamp(System.currentTimeMillis() + 3600000);
		survey.setTraceInterval(traceInterval);
		survey.setUploadInterval(3600000);
		survey.setMaximumLocalStorageInBytes(storageInBytes);
		survey.setOnlySendDataWithWifiEnabled(wifiOnly);
		survey.setGpsTrackingEnabled(true);
		TrackingModule.database().getSurveyConfigDAO(TrackingModule.context()).insert(survey);
	}

	@Test
	public void storedSurveysMakeTheActiveConfigurationStricter() throws Exception {
		// The two surveys differ so that each assertion shows which value wins. Trace interval:
		// 600000 beats 300000, the longer one. Storage: 1000000 beats 5000000, the smaller one.
		// WLAN only: true beats false. Upload interval is 3600000 in both surveys.
		storeCurrentSurvey(1, 600000, 5000000, true);
		storeCurrentSurvey(2, 300000, 1000000, false);

		SharedPreferences active = TrackingModule.context()
				.getSharedPreferences(IFOnConfigChangedImpl.ACTIVE_CONFIGURATION_PREFERENCES, Context.MODE_PRIVATE);
		assertEquals(600000, active.getLong("trace_interval", -1));
		assertEquals(3600000, active.getLong("upload_interval", -1));
		assertEquals(1000000, active.getLong("maximum_local_storage_in_bytes", -1));
		assertTrue(active.getBoolean("send_only_with_wifi_enabled", false));
		assertTrue(active.getBoolean("gps_tracking_enabled", false));
		// Neither survey enables URL tracking, and URL tracking ends up off in the active
		// configuration.
		assertFalse(active.getBoolean("url_tracking_enabled", true));
	}
}
