/*
 * Opens the News activity against the test server and waits for the feed, which loads in the
 * background. It then checks the two listed rows, opens the first item's details, and leaves them
 * with the back button.
 */
package com.seltatec.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import de.velvilia.app.R;
import support.App;
import support.TestServer;

/** The news list from the replacement server's feed and an item's details. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

	@Test
	public void theFeedIsListedAndAnItemOpensItsDetails() throws Exception {
		// The returned URL is not used. The call is made before the activity is built, so the
		// server is in place when the activity loads the feed.
		TestServer.url();
		ActivityController<News> controller = Robolectric.buildActivity(News.class).create().start().resume();
		// A dialog is already showing right after resume, while the feed is still loading.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		final News news = controller.visible().get();
		// The adapter is set only after the feed has loaded, so the test polls until it exists.
		App.waitFor(() -> news.getNewsAdapter() != null);
		ListView list = news.getListView();
		// Measuring and laying out the list in a 480 by 800 box creates real row views, and
		// App.texts reads its text from those views.
		list.measure(0, 0);
		list.layout(0, 0, 480, 800);
		assertEquals(2, list.getAdapter().getCount());
		String shown = App.texts(list);
		// Each row shows a date and a summary cut short with "...", while the details screen below
		// shows the full description.
		assertTrue(shown, shown.startsWith("New photo surveys\n04/15: Surveys can now ask for a photo: take on...\nRewards doubled in April\n04/01: "));

		shadowOf(list).performItemClick(0);
		// Clicking the first row starts NewsDetails; App.started returns that intent and
		// App.launch builds the activity from it.
		NewsDetails details = App.launch(App.started(news));
		assertEquals("New photo surveys", ((TextView) details.findViewById(R.id.title)).getText().toString());
		assertTrue(((TextView) details.findViewById(R.id.date)).getText().toString().startsWith("Published at: 04/15/2024"));
		assertEquals("Surveys can now ask for a photo: take one with the camera or pick one from the gallery.", ((TextView) details.findViewById(R.id.description)).getText().toString());

		details.findViewById(R.id.back_button).performClick();
		assertTrue(details.isFinishing());
	}
}
