package replacement;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Replacement for the document web service of the framework com.melvador.core, not the real
 * service: documents, device tokens, messages and file uploads, answered as the framework's
 * DocumentBaseImpl, DeviceToken, Message and FileUpload call them. State in memory.
 */
public class DocumentService implements ReplacementServer.Part {

	private final Map<String, JSONObject> documents = new LinkedHashMap<String, JSONObject>();
	/** By app_id and application_client_key: one token per device. */
	private final Map<String, JSONObject> deviceTokens = new LinkedHashMap<String, JSONObject>();
	private final Map<String, JSONObject> messages = new LinkedHashMap<String, JSONObject>();
	private final List<JSONObject> fileUploads = new ArrayList<JSONObject>();
	private int nextId = 1;

	@Override
	public void register(HttpServer server) {
		for (String resource : new String[] {"/documents", "/device_tokens", "/messages", "/file_uploads"}) {
			server.createContext(resource, exchange -> {
				try {
					synchronized (this) {
						handle(exchange);
					}
				} catch (Exception e) {
					ReplacementServer.respond(exchange, 400, "text/plain", String.valueOf(e));
				}
			});
		}
	}

	/** Paths: /resource(.json), /resource/ID(.json), /resource/ACTION(.json). */
	private void handle(HttpExchange exchange) throws Exception {
		String method = exchange.getRequestMethod();
		String[] path = exchange.getRequestURI().getPath().replaceAll("\\.json$", "").split("/");
		String resource = path[1];
		String action = path.length > 2 ? path[2] : null;
		Map<String, String> query = parameters(exchange.getRequestURI().getRawQuery(), "UTF-8");
		Object answer = null;
		int status = 200;
		if (resource.equals("file_uploads")) {
			if (method.equals("POST")) {
				JSONObject upload = stamp(upload(exchange));
				upload.put("app_id", query.get("app_id"));
				upload.put("application_client_key", query.get("application_client_key"));
				fileUploads.add(upload);
				answer = upload;
				status = 201;
			} else {
				answer = new JSONArray(fileUploads);
			}
		} else if (resource.equals("device_tokens")) {
			if (action == null && method.equals("POST")) {
				JSONObject sent = body(exchange, "device_token");
				JSONObject token = deviceToken(sent.optString("app_id"), sent.optString("application_client_key"));
				merge(token, sent);
				answer = token;
				status = 201;
			} else if (action == null) {
				List<JSONObject> found = new ArrayList<JSONObject>();
				for (JSONObject token : deviceTokens.values()) {
					if (token.optString("application_client_key").equals(query.get("application_client_key"))) {
						found.add(token);
					}
				}
				answer = new JSONArray(found);
			} else {
				JSONObject token = deviceToken(query.get("app_id"), query.get("application_client_key"));
				if (action.equals("associate")) {
					token.put("association", new JSONObject(parameters(ReplacementServer.body(exchange), "ISO-8859-1")));
				} else if (action.equals("disassociate")) {
					token.remove("association");
				} else if (action.equals("device_sdk_update")) {
					token.put("sdk", Integer.parseInt(query.get("sdk")));
				}
				token.put("updated_at", now());
				answer = token;
			}
		} else if (resource.equals("messages")) {
			if (action == null && method.equals("POST")) {
				answer = stamp(body(exchange, "message"));
				messages.put(((JSONObject) answer).getString("id"), (JSONObject) answer);
				status = 201;
			} else if (action == null) {
				// The device's messages it has not had yet: each is handed out once.
				List<JSONObject> found = new ArrayList<JSONObject>();
				for (JSONObject message : messages.values()) {
					if (!message.optBoolean("delivered") && message.optString("application_client_key").equals(query.get("application_client_key"))) {
						message.put("delivered", true);
						found.add(message);
					}
				}
				answer = new JSONArray(found);
			} else {
				answer = messages.get(action);
			}
		} else if (action == null && method.equals("POST")) {
			answer = stamp(body(exchange, "document"));
			documents.put(((JSONObject) answer).getString("id"), (JSONObject) answer);
			status = 201;
		} else if (action == null) {
			answer = new JSONArray(select(documents.values(), query));
		} else if (action.equals("count")) {
			query.remove("limit");
			answer = new JSONArray().put(new JSONObject().put("count", select(documents.values(), query).size()));
		} else if (method.equals("PUT") && documents.containsKey(action)) {
			answer = merge(documents.get(action), body(exchange, "document"));
		} else if (method.equals("DELETE")) {
			answer = documents.remove(action);
		} else {
			answer = documents.get(action);
		}
		if (answer == null) {
			ReplacementServer.respond(exchange, 404, "application/json", "{}");
		} else {
			ReplacementServer.respond(exchange, status, "application/json", answer.toString());
		}
	}

	/** Documents of the query's datasource whose values match every conditions[values.NAME] (NAME~i: as integer), up to limit. */
	private static List<JSONObject> select(Collection<JSONObject> all, Map<String, String> query) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		int limit = query.containsKey("limit") ? Integer.parseInt(query.get("limit")) : Integer.MAX_VALUE;
		for (JSONObject document : all) {
			boolean matches = !query.containsKey("datasource") || query.get("datasource").equals(document.optString("datasource"));
			for (Map.Entry<String, String> condition : query.entrySet()) {
				String key = condition.getKey();
				String wanted = condition.getValue();
				if (key.startsWith("conditions[values.") && key.endsWith("]")) {
					JSONObject values = document.optJSONObject("values");
					Object value = values == null ? null : values.opt(key.substring("conditions[values.".length(), key.length() - 1));
					matches &= wanted.endsWith("~i")
						? value instanceof Number && ((Number) value).longValue() == Long.parseLong(wanted.substring(0, wanted.length() - 2))
						: wanted.equals(value);
				}
			}
			if (matches && found.size() < limit) {
				found.add(document);
			}
		}
		return found;
	}

	private JSONObject deviceToken(String appId, String applicationClientKey) throws Exception {
		String key = appId + "/" + applicationClientKey;
		if (!deviceTokens.containsKey(key)) {
			deviceTokens.put(key, stamp(new JSONObject().put("app_id", appId).put("application_client_key", applicationClientKey)));
		}
		return deviceTokens.get(key);
	}

	/** A new item: its id and times. */
	private JSONObject stamp(JSONObject item) throws Exception {
		item.put("id", String.valueOf(nextId++));
		item.put("created_at", now());
		item.put("updated_at", now());
		return item;
	}

	private static JSONObject merge(JSONObject item, JSONObject sent) throws Exception {
		for (Iterator<String> keys = sent.keys(); keys.hasNext();) {
			String key = keys.next();
			if (!key.equals("id")) {
				item.put(key, sent.get(key));
			}
		}
		item.put("updated_at", now());
		return item;
	}

	private static JSONObject body(HttpExchange exchange, String rootName) throws Exception {
		return new JSONObject(ReplacementServer.body(exchange)).getJSONObject(rootName);
	}

	/** The part file_upload[uploaded_data] of a multipart body: its name, type and size. */
	private static JSONObject upload(HttpExchange exchange) throws Exception {
		String boundary = "--" + exchange.getRequestHeaders().getFirst("Content-Type").replaceAll(".*boundary=([^;]+).*", "$1");
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
		for (String part : body.split(Pattern.quote(boundary))) {
			int start = part.indexOf("\r\n\r\n");
			if (start < 0 || !part.contains("name=\"file_upload[uploaded_data]\"")) {
				continue;
			}
			String headers = part.substring(0, start);
			Matcher name = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
			Matcher type = Pattern.compile("(?i)content-type: *([^\\s;]+)").matcher(headers);
			return new JSONObject()
				.put("uploaded_data_name", name.find() ? name.group(1) : "")
				.put("uploaded_data_type", type.find() ? type.group(1) : "application/octet-stream")
				.put("uploaded_data_size", part.length() - start - 4 - 2);
		}
		throw new IllegalArgumentException("no file_upload[uploaded_data]");
	}

	/** A query string or form body (in the client's default form charset) as a map. */
	private static Map<String, String> parameters(String text, String charset) throws Exception {
		Map<String, String> parameters = new HashMap<String, String>();
		if (text != null && text.length() > 0) {
			for (String pair : text.split("&")) {
				int equals = pair.indexOf('=');
				String key = URLDecoder.decode(equals < 0 ? pair : pair.substring(0, equals), charset);
				parameters.put(key, equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), charset));
			}
		}
		return parameters;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date());
	}
}
