package com.melvador.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.melvador.core.webservice.Document;
import com.melvador.core.webservice.DocumentBase;
import com.melvador.core.webservice.ExceptionItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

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

	private static List<DocumentBase> reports(String exception) {
		HashMap<String, String> options = new HashMap<String, String>();
		options.put("datasource", "exception_items");
		options.put("conditions[values.exception]", exception);
		return Document.findAllByOptions(options, ExceptionItem.class);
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
		assertTrue(TestConfiguration.eventually(() -> reports(text).size() == 1 && unsent.list().length == 0));

		String outer = "outer " + System.nanoTime();
		ErrorCatcher.notify(new RuntimeException(outer, new IllegalStateException("inner")));
		assertTrue(TestConfiguration.eventually(() -> reports(outer).size() == 1));
		assertEquals("java.lang.IllegalStateException: inner", reports(outer).get(0).getValue("cause"));
	}

	@Test
	public void uncaughtExceptionIsReportedBeforeTheDefaultHandlerRuns() throws Exception {
		final String text = "uncaught " + System.nanoTime();
		final List<Integer> reportsWhenChained = new ArrayList<Integer>();
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> reportsWhenChained.add(reports(text).size()));
		ErrorCatcher.register(context);
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException(text));
		assertEquals(Arrays.asList(1), reportsWhenChained);
	}

	@Test
	public void reportLeftByAnEarlierRunIsSentOnRegister() {
		String text = "left " + System.nanoTime();
		unsent.mkdirs();
		ExceptionItem report = new ExceptionItem();
		report.setValue("exception", text);
		report.saveToFile(new File(unsent, "exception_items_1.json").getPath());
		ErrorCatcher.register(context);
		assertEquals(1, reports(text).size());
		assertEquals(0, unsent.list().length);
	}
}
