package com.melvador.core.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import support.TestConfiguration;

@RunWith(RobolectricTestRunner.class)
public class DeviceTokenTest {

	@Test
	public void deviceIsAssociatedWithTheUserThenDisassociated() throws Exception {
		TestConfiguration.configure();
		HashMap<String, String> options = new HashMap<String, String>();
		options.put("email", "panelist@example.com");
		DeviceToken.associateDevice(options);
		assertEquals("panelist@example.com", TestConfiguration.deviceToken().getJSONObject("association").getString("email"));
		DeviceToken.disassociateDevice();
		assertFalse(TestConfiguration.deviceToken().has("association"));
	}
}
