/*
 * Holds a document's id, values and meta maps, and offers static helpers for the document web
 * service. A request first goes through url(), which builds the address from the stage host, then
 * through execute(), which adds the headers, sends the request and reads the body. send() wraps a
 * JSON body for POST and PUT. The public helpers turn that body into JSON or a success flag.
 * Configuration is fetched from ConfigurationFactory on each call, so a change there shows up in
 * the next request.
 */
package com.melvador.core.webservice;

import android.util.Log;

import com.melvador.core.configuration.Configuration;
import com.melvador.core.configuration.ConfigurationFactory;
import com.melvador.core.configuration.Settings;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The values and meta maps of a document, and the calls to the document web service:
 * base URL + path (+ id) + format + the app's keys (+ options), with the API key and username
 * headers. A failed call is logged and answers null or false.
 */
public class DocumentBaseImpl implements DocumentBase {

	private String id;
	/**
	 * setValue only lets null, String, Number or Boolean in. setValues and createValuesFromJSON
	 * replace the whole map without that check.
	 */
	private HashMap<String, Object> values = new HashMap<String, Object>();
	private HashMap<String, Object> meta = new HashMap<String, Object>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Only what JSON can carry is kept: null, text, numbers and booleans. A Throwable is kept as its text.
	 */
	public void setValue(String propertyName, Object valueObject) throws ValueUnsupportedException {
		if(valueObject instanceof Throwable) {
			valueObject = valueObject.toString();
		}
		if(valueObject != null && !(valueObject instanceof String) && !(valueObject instanceof Number) && !(valueObject instanceof Boolean)) {
			throw new ValueUnsupportedException();
		}
		values.put(propertyName, valueObject);
	}

	public String[] getValuePropertyNames() {
		return values.keySet().toArray(new String[values.size()]);
	}

	public Object getValue(String propertyName) {
		return values.get(propertyName);
	}

	public HashMap<String, Object> getValues() {
		// Returns the live map, so changes made by the caller change this document.
		return values;
	}

	public void setValues(HashMap<String, Object> values) {
		this.values = values;
	}

	public HashMap<String, Object> getMeta() {
		return meta;
	}

	public void setMeta(HashMap<String, Object> meta) {
		this.meta = meta;
	}

	public Configuration getConfiguration() {
		return ConfigurationFactory.getConfiguration();
	}

	public static HttpClient getHttpClient() {
		// Makes a new client for each request, because execute shuts down its connection manager
		// when the call ends.
		return new DefaultHttpClient();
	}

	/**
	 * The host of the configuration's stage, as FileUpload.upload chooses it.
	 */
	public static String getBaseURL() {
		Configuration configuration = ConfigurationFactory.getConfiguration();
		String baseUrl = "";
		// A stage other than these two leaves the base URL empty, so request URLs then start with
		// the path.
		if(configuration.getStage().equals("production")) {
			baseUrl = configuration.getProductionHost() != null ? configuration.getProductionHost() : "https://service.example";
		} else if(configuration.getStage().equals("development")) {
			baseUrl = configuration.getDevelopmentHost() != null ? configuration.getDevelopmentHost() : "http://192.168.0.104:3000";
		}
		return baseUrl;
	}

	private static String url(String path, Map<String, String> options) {
		Configuration configuration = ConfigurationFactory.getConfiguration();
		// Example: base "H", path "/docs/" and id "5" give H/docs/5, then DEFAULT_FORMAT, then
		// ?application_client_key=…&app_id=…. These two keys are appended as they are, while the
		// options below are URL encoded.
		StringBuilder url = new StringBuilder(getBaseURL() + path + Settings.DEFAULT_FORMAT + "?application_client_key=" + configuration.getApplicationClientKey() + "&app_id=" + configuration.getAppId());
		if(options != null) {
			try {
				for(Map.Entry<String, String> option : options.entrySet()) {
					// Each option becomes &key=value, both encoded in UTF-8. The map's iteration
					// order decides the order of the parameters.
					url.append('&').append(URLEncoder.encode(option.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(option.getValue(), "UTF-8"));
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return url.toString();
	}

	/**
	 * Sends the request; the body on a 2xx answer, else null.
	 */
	private static String execute(HttpRequestBase request) {
		Configuration configuration = ConfigurationFactory.getConfiguration();
		// A missing key or username is sent as the text "null"; the header is not left out.
		request.setHeader("APH_API_KEY", (configuration.getApiKey() == null) ? "null" : configuration.getApiKey());
		request.setHeader("APH_USERNAME", (configuration.getUsername() == null) ? "null" : configuration.getUsername());
		HttpClient client = getHttpClient();
		try {
			HttpResponse response = client.execute(request);
			int status = response.getStatusLine().getStatusCode();
			// The body is read before the status is checked. A missing entity reads as empty,
			// which the callers treat as no content.
			String body = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), "UTF-8");
			if(status >= 200 && status < 300) {
				return body;
			}
			Log.d("Melvador", request.getMethod() + " " + request.getURI() + ": " + status);
		} catch (IOException e) {
			Log.e("Melvador", request.getMethod() + " " + request.getURI() + ": " + e);
		} finally {
			// Runs on success and on failure alike, closing the connections of the client made for
			// this one request.
			client.getConnectionManager().shutdown();
		}
		// Reached on a non-2xx status or after an IOException.
		return null;
	}

	private static String send(HttpEntityEnclosingRequestBase request, JSONObject json, String rootName) {
		try {
			JSONObject body = new JSONObject();
			body.put(rootName, json);
			StringEntity entity = new StringEntity(body.toString(), "UTF-8");
			entity.setContentType("application/json");
			request.setEntity(entity);
		} catch (JSONException e) {
			e.printStackTrace();
			// A JSON failure skips the request and is reported the same way as a failed call.
			return null;
		}
		return execute(request);
	}

	public static JSONObject getOne(String path, String id) throws JSONException {
		String body = execute(new HttpGet(url(path + id, null)));
		// An empty 2xx body answers null. A body that is not a JSON object throws JSONException to
		// the caller, unlike in getAll.
		return (body == null || body.length() == 0) ? null : new JSONObject(body);
	}

	/**
	 * A reply that is not a JSON array answers null.
	 */
	public static JSONArray getAll(String path, Map<String, String> options) {
		String body = execute(new HttpGet(url(path, options)));
		try {
			return (body == null || body.length() == 0) ? null : new JSONArray(body);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Sends {rootName: json}; the id the service gives the new document is set on it.
	 */
	public static boolean postCreate(String path, JSONObject json, String rootName, DocumentBase document) {
		// Success depends on the status alone. An empty or unparsable body still returns true; it
		// just sets no id.
		String body = send(new HttpPost(url(path, null)), json, rootName);
		if(body == null) {
			return false;
		}
		try {
			if(body.length() > 0) {
				JSONObject created = new JSONObject(body);
				if(created.has("id") && document != null) {
					document.setId(created.getString("id"));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return true;
	}

	public static boolean putUpdate(String path, String id, JSONObject json, String rootName) {
		// True on any 2xx answer; the reply body is ignored.
		return send(new HttpPut(url(path + id, null)), json, rootName) != null;
	}

	public static boolean deleteDestroy(String path, String id) {
		return execute(new HttpDelete(url(path + id, null))) != null;
	}

	/**
	 * Reads the "values" object of a service answer into the document.
	 */
	public static void createValuesFromJSON(JSONObject json, DocumentBase document) throws JSONException {
		HashMap<String, Object> values = new HashMap<String, Object>();
		JSONObject jsonValues = json.optJSONObject("values");
		if(jsonValues != null) {
			Iterator<String> keys = jsonValues.keys();
			while(keys.hasNext()) {
				String key = keys.next();
				// A JSON null is stored as Java null, which serializeValuesToJSON writes back as
				// JSONObject.NULL. Nested objects and arrays are kept as org.json types.
				values.put(key, jsonValues.isNull(key) ? null : jsonValues.get(key));
			}
		}
		// Replaces the document's whole values map, so a reply without "values" leaves the map
		// empty.
		document.setValues(values);
	}

	public void serializeValuesToJSON(JSONObject json) throws JSONException {
		JSONObject jsonValues = new JSONObject();
		for(Map.Entry<String, Object> value : values.entrySet()) {
			// JSONObject.put with null removes the key, so nulls are written as JSONObject.NULL to
			// keep them in the output.
			jsonValues.put(value.getKey(), value.getValue() == null ? JSONObject.NULL : value.getValue());
		}
		json.put("values", jsonValues);
	}
}
