package com.melvador.core.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvador.core.configuration.ConfigurationFactory;
import com.melvador.core.webservice.DocumentBaseImpl;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSystemClock;

import support.TestConfiguration;

@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {

	@Before
	public void setUp() {
		TestConfiguration.configure();
	}

	/** A message for this device, put on the server as its sender would. */
	private static Message send(String text) throws Exception {
		Message message = new Message();
		JSONObject json = new JSONObject().put("message", text).put("application_client_key", ConfigurationFactory.getConfiguration().getApplicationClientKey());
		assertTrue(DocumentBaseImpl.postCreate("/messages", json, "message", message));
		return message;
	}

	@Test
	public void messagesAreFoundByIdAndInTheList() throws Exception {
		Message sent = send("Welcome");
		assertEquals("Welcome", Message.findById(sent.getId()).getMessage());
		assertEquals(sent.getId(), Message.findAll().get(0).getId());
	}

	@Test
	public void polledMessageBecomesNotificationOpeningNotifyMessage() throws Exception {
		String text = "New survey " + System.nanoTime();
		send(text);
		ServiceController<NotificationService> controller = Robolectric.buildService(NotificationService.class).create().startCommand(0, 1);
		// The poll runs off the main thread: only the clock moves, the main looper stays idle.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
		assertTrue(TestConfiguration.eventually(() -> text.equals(shownBy(openedByNotification(controller)))));
		INotification bound = INotification.Stub.asInterface(controller.get().onBind(new Intent()));
		assertTrue(bound.getMessages().contains(text));

		String second = "Second survey " + System.nanoTime();
		send(second);
		ShadowSystemClock.advanceBy(Duration.ofSeconds(100));
		assertTrue(TestConfiguration.eventually(() -> second.equals(shownBy(openedByNotification(controller)))));
		controller.destroy();
	}

	@Test
	public void serviceStartedTwicePollsNoMoreOnceDestroyed() throws Exception {
		ServiceController<NotificationService> controller = Robolectric.buildService(NotificationService.class).create().startCommand(0, 1).startCommand(0, 2);
		controller.destroy();
		Message unread = send("After destroy " + System.nanoTime());
		ShadowSystemClock.advanceBy(Duration.ofSeconds(105));
		Thread.sleep(1000);
		assertEquals(unread.getId(), Message.findAll().get(0).getId());
	}

	private static Intent openedByNotification(ServiceController<NotificationService> controller) {
		NotificationManager manager = (NotificationManager) controller.get().getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(manager).getNotification(1234);
		return notification == null ? null : shadowOf(notification.contentIntent).getSavedIntent();
	}

	private static String shownBy(Intent intent) {
		if (intent == null) {
			return null;
		}
		NotifyMessage activity = Robolectric.buildActivity(NotifyMessage.class, intent).setup().get();
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		return ((TextView) content.getChildAt(0)).getText().toString();
	}
}
