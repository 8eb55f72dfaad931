package com.melvador.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.melvador.core.configuration.Configuration;
import com.melvador.core.configuration.ConfigurationFactory;
import com.melvador.core.services.NotificationService;
import com.melvador.core.webservice.Document;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import support.TestConfiguration;
import support.TestServer;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityImplTest {

	@Before
	public void setUp() {
		TestConfiguration.configure();
	}

	@Test
	public void visiblePeriodSendsOneTrackingSession() throws Exception {
		for (Class<? extends Activity> type : Arrays.asList(BaseActivityImpl.class, BaseListActivityImpl.class)) {
			final int before = Document.count("tracking_items");
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(type).setup();
			assertSame(ConfigurationFactory.getConfiguration(), ((BaseActivity) controller.get()).getConfiguration());
			controller.pause().stop().destroy();
			assertTrue(TestConfiguration.eventually(() -> Document.count("tracking_items") == before + 1));
		}
	}

	@Test
	public void activityCreatedFirstConfiguresFromTheFrameworkSettings() throws Exception {
		Field configuration = ConfigurationFactory.class.getDeclaredField("configuration");
		configuration.setAccessible(true);
		Object inForce = configuration.get(null);
		try {
			for (Class<? extends Activity> type : Arrays.asList(BaseActivityImpl.class, BaseListActivityImpl.class)) {
				configuration.set(null, null);
				Configuration built = ((BaseActivity) Robolectric.buildActivity(type).setup().get()).getConfiguration();
				assertEquals("development", built.getStage());
				assertEquals(TestServer.url(), built.getDevelopmentHost());
			}
		} finally {
			configuration.set(null, inForce);
		}
	}

	@Test
	public void notificationServiceIsStartedBoundAndReleased() {
		ActivityController<BaseActivityImpl> controller = Robolectric.buildActivity(BaseActivityImpl.class).setup();
		ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
		application.clearStartedServices();
		controller.get().startService();
		assertEquals(NotificationService.class.getName(), application.getNextStartedService().getComponent().getClassName());
		assertEquals(1, application.getBoundServiceConnections().size());
		controller.pause().stop().destroy();
		assertEquals(1, application.getUnboundServiceConnections().size());
	}
}
