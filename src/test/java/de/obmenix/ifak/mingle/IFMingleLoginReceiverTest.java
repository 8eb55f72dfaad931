/*
 * Checks the user table across login and logout done through TrackingModule. A login stores the
 * user and makes him the current user, and a logout deletes him. Logging in again as the same user
 * keeps his row id and his default configuration. Logging in as another user removes the first
 * one.
 */
package de.obmenix.ifak.mingle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.obmenix.ifak.model.IFDefaultConfig;
import de.obmenix.ifak.model.IFUser;
import de.obmenix.ifak.persistence.dao.IFDefaultConfigDAO;
import de.obmenix.ifak.persistence.dao.IFUserDAO;
import support.TrackingModule;

@RunWith(RobolectricTestRunner.class)
public class IFMingleLoginReceiverTest {

	@Before
	public void setUp() throws Exception {
		TrackingModule.freshDatabase();
	}

	@Test
	public void loginMakesTheUserCurrentAndLogoutRemovesHim() throws Exception {
		TrackingModule.login("anna@example.org");
		IFUser current = IFMingleUserService.getInstance(TrackingModule.context()).getCurrentUserFromDatabase();
		assertEquals("anna@example.org", current.getUsername());

		TrackingModule.logout("anna@example.org");
		assertNull(TrackingModule.database().getUserDAO().getUser("anna@example.org"));
		assertNull(IFMingleUserService.getInstance(TrackingModule.context()).getCurrentUserFromDatabase());
	}

	@Test
	public void sameUserKeepsHisDataAndAnotherUserReplacesHim() throws Exception {
		TrackingModule.login("anna@example.org");
		IFUserDAO users = TrackingModule.database().getUserDAO();
		long anna = users.getUser("anna@example.org").getUserid();
		IFDefaultConfigDAO defaults = TrackingModule.database().getDefaultConfigDAO(TrackingModule.context());
		// The default configuration is changed first, so the second login can show whether this
		// change survives.
		IFDefaultConfig config = defaults.loadDefaultConfigurationForUser(anna);
		config.setOnlySendDataWithWifiEnabled(true);
		defaults.update(config);

		TrackingModule.login("anna@example.org");
		// The same userid after the repeated login means the row was kept, not deleted and
		// inserted again.
		assertEquals(anna, users.getUser("anna@example.org").getUserid());
		assertEquals(true, defaults.loadDefaultConfigurationForUser(anna).isOnlySendDataWithWifiEnabled());

		TrackingModule.login("bert@example.org");
		assertNull(users.getUser("anna@example.org"));
		// One entry means that bert replaced anna rather than being added next to her.
		assertEquals(1, users.countEntries());
		long bert = users.getUser("bert@example.org").getUserid();
		// The new user gets a default configuration of his own, in which WLAN only is still off.
		assertFalse(defaults.loadDefaultConfigurationForUser(bert).isOnlySendDataWithWifiEnabled());
	}
}
