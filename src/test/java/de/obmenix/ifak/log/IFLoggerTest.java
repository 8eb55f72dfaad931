package de.obmenix.ifak.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import de.obmenix.ifak.model.IFErrorLog;
import support.TrackingModule;

@RunWith(RobolectricTestRunner.class)
public class IFLoggerTest {

	@Before
	public void setUp() throws Exception {
		TrackingModule.freshDatabase();
	}

	@Test
	public void logErrLeavesARowInTheErrorLog() throws Exception {
		TrackingModule.login("anna@example.org");
		IFLogger.getInstance(TrackingModule.context()).logErr(this, "Upload failed", new IllegalStateException("no network"));

		List<IFErrorLog> rows = TrackingModule.database().getErrorLogDAO().loadEntities();
		assertEquals(1, rows.size());
		IFErrorLog row = rows.get(0);
		assertEquals("Upload failed", row.getErrorMessage());
		assertEquals(IllegalStateException.class.getName(), row.getErrorType());
		assertEquals(IFLoggerTest.class.getName(), row.getErrorClass());
		assertEquals("anna@example.org", row.getUsername());
		assertTrue(row.getStacktrace().contains("no network"));
	}

	@Test
	public void withoutUserAnErrorOnlyReachesTheAndroidLog() throws Exception {
		IFLogger.getInstance(TrackingModule.context()).logErr(this, "Upload failed", new IllegalStateException());

		assertEquals(0, TrackingModule.database().getErrorLogDAO().countEntries());
	}
}
