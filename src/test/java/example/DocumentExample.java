/*
 * Uses the framework as a library. It first creates a configuration from the default preferences,
 * a user, an app, an environment, a key and the URL of the replacement server. It then saves a
 * Document to "notes" and loads it again by id. The value that was read back has to equal the one
 * that was saved.
 */
package example;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.preference.PreferenceManager;

import com.melvador.core.configuration.ConfigurationFactory;
import com.melvador.core.webservice.Document;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import support.TestServer;

/** The framework as a library: a configuration, then a document saved and found again through the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class DocumentExample {

	@Test
	public void saveAndFindAgain() {
		Context context = RuntimeEnvironment.getApplication();
		// The configuration is created before any Document call, and the TestServer.url() argument
		// points the framework at the replacement server.
		ConfigurationFactory.newConfiguration(PreferenceManager.getDefaultSharedPreferences(context),
				"example-user", "example-app", "development", "example-key", TestServer.url(), null, null);

		Document note = new Document();
		note.setValue("text", "Hello from the example");
		note.save("notes");

		// findById uses the id that save() gave the document.
		Document found = Document.findById(note.getId());
		System.out.println("Document " + found.getId() + " found again: " + found.getValue("text"));
		assertEquals("Hello from the example", found.getValue("text"));
	}
}
