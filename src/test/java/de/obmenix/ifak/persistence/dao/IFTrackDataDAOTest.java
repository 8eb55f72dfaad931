package de.obmenix.ifak.persistence.dao;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.obmenix.ifak.mingle.IFMingleUserService;
import de.obmenix.ifak.model.IFInterval;
import de.obmenix.ifak.model.IFTrackedDataTraffic;
import de.obmenix.ifak.model.IFTrackedDataUrl;
import de.obmenix.ifak.persistence.db.IFDataManager;
import support.TrackingModule;

@RunWith(RobolectricTestRunner.class)
public class IFTrackDataDAOTest {

	@Test
	public void trafficAndUrlRecordsComeBackWithTheirInterval() throws Exception {
		TrackingModule.freshDatabase();
		TrackingModule.login("anna@example.org");
		IFDataManager database = TrackingModule.database();
		IFInterval interval = new IFInterval();
		interval.setUuid("interval-1");
		interval.setTime(1000);
		interval.setUserid(IFMingleUserService.getInstance(TrackingModule.context()).getCurrentUserFromDatabase().getUserid());
		database.getIntervalDAO().insert(interval);

		IFTrackedDataTraffic traffic = new IFTrackedDataTraffic();
		traffic.setInterval("interval-1");
		traffic.setTime(1001);
		traffic.setBytesReceived(2048);
		traffic.setBytesTransmitted(512);
		traffic.setSurveyids("7");
		database.getTrafficDAO().insert(traffic);
		IFTrackedDataUrl url = new IFTrackedDataUrl();
		url.setInterval("interval-1");
		url.setTime(1002);
		url.setUrl("http://example.org/");
		url.setSurveyids("7");
		database.getUrlDAO().insert(url);

		IFTrackedDataTraffic storedTraffic = database.getTrafficDAO().loadEntities("interval-1").get(0);
		assertEquals(1001, storedTraffic.getTime());
		assertEquals(2048, storedTraffic.getBytesReceived());
		assertEquals(512, storedTraffic.getBytesTransmitted());
		assertEquals("7", storedTraffic.getSurveyids());
		IFTrackedDataUrl storedUrl = database.getUrlDAO().loadEntities("interval-1").get(0);
		assertEquals("http://example.org/", storedUrl.getUrl());
		assertEquals(1002, storedUrl.getTime());

		TrackingModule.logout("anna@example.org");
		assertEquals(0, database.getTrafficDAO().countEntries());
	}
}
