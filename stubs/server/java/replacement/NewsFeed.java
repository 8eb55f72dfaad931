package replacement;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Replacement for the panel's news feed: the RSS 2.0 feed of data/news.rss at GET /news.rss (the
 * settings' RSS feed URL). Not the real feed.
 */
public class NewsFeed implements ReplacementServer.Part {

	public void register(HttpServer server) {
		server.createContext("/news.rss", this::feed);
	}

	private void feed(HttpExchange exchange) throws IOException {
		String feed = new String(Files.readAllBytes(ReplacementServer.dataDir().resolve("news.rss")), StandardCharsets.UTF_8);
		ReplacementServer.respond(exchange, 200, "application/rss+xml", feed);
	}
}
