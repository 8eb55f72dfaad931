/*
 * Exercises Document persistence against the service that TestConfiguration.configure() sets up:
 * saving, finding by id and by option maps, and counting per datasource. It also covers the
 * optional DocumentCache, which sits in the static Document.documentCache field. Because that
 * field is static, tearDown calls Document.disableCache() so a cache installed by one test is not
 * active in the next.
 */
package com.melvador.core.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.melvador.core.cache.DocumentCache;

import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import support.TestConfiguration;

@RunWith(RobolectricTestRunner.class)
public class DocumentTest {

	@Before
	public void setUp() {
		TestConfiguration.configure();
	}

	@After
	public void tearDown() {
		Document.disableCache();
	}

	/**
	 * Builds a document with the given name and rank 3, saves it to the given datasource, and
	 * fails the test at once if save reports false.
	 */
	private static Document saved(String datasource, String name) {
		Document document = new Document();
		document.setValue("name", name);
		document.setValue("rank", 3);
		assertTrue(document.save(datasource));
		return document;
	}

	@Test
	public void savedDocumentIsFoundFromServiceThenFromCache() {
		// System.nanoTime() makes the name unique, so the condition on values.name matches only
		// this document and not records left by earlier runs.
		String name = "note " + System.nanoTime();
		Document document = saved("notes", name);
		HashMap<String, String> options = new HashMap<String, String>();
		options.put("datasource", "notes");
		options.put("conditions[values.name]", name);
		// The cache is installed before the lookups, so these first finds fill it from the
		// service.
		Document.documentCache = new DocumentCache(RuntimeEnvironment.getApplication());
		assertEquals(name, Document.findById(document.getId()).getValue("name"));
		assertEquals(3, Document.findAllByOptions(options, Document.class).get(0).getValue("rank"));

		// After destroy, the same lookups still return the document and exactly one match, and
		// that data can only come from the cache.
		assertTrue(document.destroy());
		assertEquals(name, Document.findById(document.getId()).getValue("name"));
		assertEquals(1, Document.findAllByOptions(options, Document.class).size());
		// With the cache off, findById returns a document without a name and the query finds
		// nothing, which shows the record is gone from the service.
		Document.disableCache();
		assertNull(Document.findById(document.getId()).getValue("name"));
		assertEquals(0, Document.findAllByOptions(options, Document.class).size());
	}

	@Test
	public void saveUpdatesAndCountCountsTheDatasource() {
		// A fresh datasource name keeps the count exact: only the two documents saved here are in
		// it.
		String datasource = "drafts" + System.nanoTime();
		Document document = saved(datasource, "first");
		saved(datasource, "second");
		document.setValue("name", "changed");
		// save() without an argument reuses the datasource of the first save and updates the
		// record instead of adding one, since the count below stays at 2.
		assertTrue(document.save());
		assertEquals("changed", Document.findById(document.getId()).getValue("name"));
		assertEquals(2, Document.count(datasource));
	}

	@Test
	public void clearCacheEmptiesTheCache() {
		// The cache is installed before saving, so the assertions below show that save itself puts
		// documents into the cache.
		Document.documentCache = new DocumentCache(RuntimeEnvironment.getApplication());
		Document document = saved("notes", "cached");
		Document other = saved("notes", "also cached");
		assertTrue(Document.isInCache(document.getId()));
		assertTrue(Document.isInCache(other.getId()));
		// An id that was never saved is not reported as cached.
		assertFalse(Document.isInCache("never-cached"));
		Document.clearCache();
		assertFalse(Document.isInCache(document.getId()));
	}
}
