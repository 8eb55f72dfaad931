package support;

import replacement.ReplacementServer;

import java.io.IOException;
import java.net.BindException;

/**
 * Starts the replacement server once per test JVM, on the port that the app's settings point at.
 * Robolectric may load this class in several sandboxes, so the running server is marked in a
 * system property. A port held by another test run is waited for.
 */
public final class TestServer {

	public static final int PORT = 18642;

	private TestServer() {}

	public static String url() {
		synchronized (System.class) {
			String url = System.getProperty("replacement.url");
			if (url != null) {
				return url;
			}
			long deadline = System.currentTimeMillis() + 300000L;
			while (true) {
				try {
					url = ReplacementServer.start(PORT).getUrl();
					System.setProperty("replacement.url", url);
					return url;
				} catch (BindException e) {
					if (System.currentTimeMillis() > deadline) {
						throw new IllegalStateException("port " + PORT + " stays busy", e);
					}
					try { Thread.sleep(1000); } catch (InterruptedException ie) { throw new IllegalStateException(ie); }
				} catch (IOException e) {
					throw new IllegalStateException(e);
				}
			}
		}
	}
}
