package replacement;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Replacement server for the services the app talks to, on this machine (127.0.0.1), state in
 * memory, seeded from the data files in stubs/server/data. Each service is one part that adds its
 * paths to the server. Not the real services: a small working stand-in for tests, the example and
 * the start.
 */
public class ReplacementServer {

	/** One service of the server. */
	public interface Part {
		void register(HttpServer server);
	}

	private final HttpServer server;

	private ReplacementServer(HttpServer server) {
		this.server = server;
	}

	/** Starts every part on the given port (0: any free one). */
	public static ReplacementServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		Part[] parts = {
			// document service
			new DocumentService(),
			// panel service, image upload and news feed
			new PanelService(),
			new NewsFeed(),
			// tracking service
			new TrackingService(),
		};
		for (Part part : parts) {
			part.register(server);
		}
		server.start();
		return new ReplacementServer(server);
	}

	/** http://127.0.0.1:port, without a trailing slash. */
	public String getUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/** The folder of the data files, found from the working directory (the repository or app/). */
	public static Path dataDir() {
		Path data = Paths.get("stubs/server/data");
		return data.toFile().isDirectory() ? data : Paths.get("../stubs/server/data");
	}

	public static String body(HttpExchange exchange) throws IOException {
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toString("UTF-8");
	}

	public static void respond(HttpExchange exchange, int status, String contentType, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", contentType + "; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		if (bytes.length > 0) {
			OutputStream out = exchange.getResponseBody();
			out.write(bytes);
			out.close();
		}
		exchange.close();
	}
}
