package support;

import android.content.Context;
import android.preference.PreferenceManager;

import com.melvador.core.configuration.Configuration;
import com.melvador.core.configuration.ConfigurationFactory;
import com.melvador.core.webservice.DocumentBaseImpl;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/** The framework's configuration for tests (the one in force, else one on the replacement server) and reads of the server's state. */
public final class TestConfiguration {

	private TestConfiguration() {}

	public static Configuration configure() {
		Context context = RuntimeEnvironment.getApplication();
		return ConfigurationFactory.newConfiguration(PreferenceManager.getDefaultSharedPreferences(context), "tester", "test-app", "development", "test-key", TestServer.url(), null, null);
	}

	/** The server's device token for the configuration in force, or null. */
	public static JSONObject deviceToken() throws JSONException {
		JSONArray tokens = DocumentBaseImpl.getAll("/device_tokens", null);
		return tokens.length() == 0 ? null : tokens.getJSONObject(0);
	}

	/** Waits up to 10 s for what a background thread sends. */
	public static boolean eventually(Callable<Boolean> condition) throws Exception {
		for (long deadline = System.currentTimeMillis() + 10000; !condition.call(); Thread.sleep(100)) {
			if (System.currentTimeMillis() > deadline) {
				return false;
			}
		}
		return true;
	}
}
