package de.velvilia.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import support.App;
import support.TestServer;

/**
 * The start: runs the app from the manifest's launcher with the replacement server on this machine
 * and prints what the screen shows. Run by name (README); not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	/** Runs before the Application is created, so its first-run device token reaches the server. */
	@BeforeClass
	public static void server() {
		TestServer.url();
	}

	@Test
	public void start() throws Exception {
		Activity activity = App.fromLauncher();
		for (int round = 0; round < 40; round++) {
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null) {
				activity = App.launch(next);
				round = 0;
			}
			App.waitFor(() -> true);
			Thread.sleep(50);
		}
		System.out.println("== " + activity.getClass().getSimpleName());
		System.out.print(App.texts(activity.getWindow().getDecorView()));
	}
}
