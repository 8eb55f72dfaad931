package replacement;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.Reader;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * Replacement for the tracking module's service (a stand-in, not the real one). Each user's survey
 * configurations come from data/tracking_survey_configs.json (username to a list of configurations,
 * keyed as IFSurveyConfig reads them); the intervals it is sent are kept in memory by username.
 * <ul>
 * <li>GET /tracking/survey_configs?username=... : the user's survey configurations (JSON array)</li>
 * <li>POST /tracking/intervals : a JSON array of intervals with their tracked data, kept</li>
 * <li>GET /tracking/intervals?username=... : the intervals kept for the user</li>
 * </ul>
 */
public class TrackingService implements ReplacementServer.Part {

	private final JsonObject surveyConfigs;
	private final Map<String, JsonArray> intervals = new HashMap<>();

	public TrackingService() throws IOException {
		try (Reader reader = Files.newBufferedReader(ReplacementServer.dataDir().resolve("tracking_survey_configs.json"))) {
			surveyConfigs = JsonParser.parseReader(reader).getAsJsonObject();
		}
	}

	@Override
	public void register(HttpServer server) {
		server.createContext("/tracking/survey_configs", exchange -> {
			JsonElement configs = surveyConfigs.get(username(exchange));
			ReplacementServer.respond(exchange, 200, "application/json", configs == null ? "[]" : configs.toString());
		});
		server.createContext("/tracking/intervals", exchange -> {
			synchronized (intervals) {
				if ("POST".equals(exchange.getRequestMethod())) {
					JsonArray sent = JsonParser.parseString(ReplacementServer.body(exchange)).getAsJsonArray();
					for (JsonElement interval : sent) {
						String username = interval.getAsJsonObject().get("username").getAsString();
						intervals.computeIfAbsent(username, name -> new JsonArray()).add(interval);
					}
					ReplacementServer.respond(exchange, 200, "application/json", "");
				} else {
					JsonArray kept = intervals.get(username(exchange));
					ReplacementServer.respond(exchange, 200, "application/json", kept == null ? "[]" : kept.toString());
				}
			}
		});
	}

	private static String username(HttpExchange exchange) throws IOException {
		String query = exchange.getRequestURI().getRawQuery();
		if (query != null) {
			for (String pair : query.split("&")) {
				if (pair.startsWith("username=")) {
					return URLDecoder.decode(pair.substring("username=".length()), "UTF-8");
				}
			}
		}
		return "";
	}
}
