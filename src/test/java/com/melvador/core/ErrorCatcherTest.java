package com.melvador.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.melvador.core.webservice.Document;
import com.melvador.core.webservice.ExceptionItem;

import java.io.File;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import support.TestConfiguration;

@RunWith(RobolectricTestRunner.class)
public class ErrorCatcherTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final File unsent = new File(context.getFilesDir(), "exception_items");
	private Thread.UncaughtExceptionHandler handler;

	@Before
	public void setUp() {
		TestConfiguration.configure();
		handler = Thread.getDefaultUncaughtExceptionHandler();
	}

	@After
	public void tearDown() {
		Thread.setDefaultUncaughtExceptionHandler(handler);
	}

	private static int reports(String exception) {
		HashMap<String, String> options = new HashMap<String, String>();
		options.put("datasource", "exception_items");
		options.put("conditions[values.exception]", exception);
		return Document.findAllByOptions(options, ExceptionItem.class).size();
	}

	@Test
	public void notifiedExceptionLandsOnTheServer() throws Exception {
		ErrorCatcher.register(context);
		final String text = "broken " + System.nanoTime();
		try {
			throw new IllegalStateException(text);
		} catch (IllegalStateException e) {
			ErrorCatcher.notify(e);
		}
		assertTrue(TestConfiguration.eventually(() -> reports(text) == 1 && unsent.list().length == 0));
	}

	@Test
	public void reportLeftByAnEarlierRunIsSentOnRegister() {
		String text = "left " + System.nanoTime();
		unsent.mkdirs();
		ExceptionItem report = new ExceptionItem();
		report.setValue("exception", text);
		report.saveToFile(new File(unsent, "exception_items_1.json").getPath());
		ErrorCatcher.register(context);
		assertEquals(1, reports(text));
		assertEquals(0, unsent.list().length);
	}
}
