/*
 * Turns file-upload records from the web service into FileUpload objects, and posts a local file
 * to the same endpoint as multipart form data. findAllByOptions fetches a JSON array through the
 * inherited getAll and converts each element with fromJSON. upload builds its own absolute URL
 * from the shared configuration's stage and host settings, then adds credential headers. Beyond
 * the inherited id, each record carries only a filename, content type, size and optional creation
 * time.
 */
package com.melvador.core.webservice;

import android.util.Log;

import com.melvador.core.configuration.Configuration;
import com.melvador.core.configuration.ConfigurationFactory;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileUpload extends DocumentBaseImpl {

	private String filename;

	private String contentType;

	private int fileSize;

	private Date createdAt;

	/**
	 * Relative endpoint used both as the getAll path and as the path part of the upload URL.
	 */
	protected static String FILE_UPLOADS_PATH = "/file_uploads";

	public static ArrayList<FileUpload> findAllByOptions(
			Map<String, String> options) {
		JSONArray jsonArray;
		ArrayList<FileUpload> fileUploads = new ArrayList<FileUpload>();

		// A JSONException on any element throws away the records already parsed, so callers get an
		// empty list and never a partial or null one.
		try {
			jsonArray = getAll(FILE_UPLOADS_PATH, options);
			if (jsonArray != null) {
				for (int i = 0; i < jsonArray.length(); i++) {
					fileUploads.add(fromJSON(jsonArray.getJSONObject(i)));
				}
			}
		} catch (JSONException e) {
			fileUploads = new ArrayList<FileUpload>();
		}
		return fileUploads;
	}

	protected static FileUpload fromJSON(JSONObject json) throws JSONException {
		FileUpload fileUpload = new FileUpload();
		// getString and getInt throw JSONException when their key is missing, so these four keys
		// are required; created_at is the only optional one.
		fileUpload.setId(json.getString("id"));
		fileUpload.setFilename(json.getString("uploaded_data_name"));
		fileUpload.setContentType(json.getString("uploaded_data_type"));
		fileUpload.setFileSize(json.getInt("uploaded_data_size"));
		// The pattern has no zone, so the time is read in the device's default zone. parse(String)
		// ignores trailing text, so "2012-03-04T05:06:07Z" becomes 05:06:07 local time.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		try {
			if (json.has("created_at")) {
				fileUpload
						.setCreatedAt(sdf.parse(json.getString("created_at")));
			}
		} catch (ParseException e) {
			// On a malformed date the record is still returned, with createdAt left null.
			e.printStackTrace();
		}
		return fileUpload;
	}

	public static boolean upload(String filePath) {
		Configuration configuration = ConfigurationFactory.getConfiguration();
		HttpClient httpclient = getHttpClient();
		String baseUrl = "";
		// Any stage other than "production" or "development" leaves baseUrl empty, so the request
		// goes to the bare relative path.
		if (ConfigurationFactory.getConfiguration().getStage()
				.equals("production")) {
			if (ConfigurationFactory.getConfiguration().getProductionHost() != null) {
				baseUrl = ConfigurationFactory.getConfiguration()
						.getProductionHost();
			} else {
				baseUrl = "https://service.example";
			}
		} else if (ConfigurationFactory.getConfiguration().getStage()
				.equals("development")) {
			if (ConfigurationFactory.getConfiguration().getDevelopmentHost() != null) {
				baseUrl = ConfigurationFactory.getConfiguration()
						.getDevelopmentHost();
			} else {
				baseUrl = "http://192.168.0.104:3000";
			}
		}
		// The app id and client key are appended to the query exactly as stored.
		String url = baseUrl + FILE_UPLOADS_PATH + "?app_id="
				+ configuration.getAppId() + "&application_client_key="
				+ configuration.getApplicationClientKey();
		HttpPost httppost = new HttpPost(url);
		// A missing key or username is sent as the literal text "null" instead of leaving the
		// header out.
		httppost.setHeader("APH_API_KEY",
				configuration.getApiKey() == null ? "null" : configuration
						.getApiKey());
		httppost.setHeader("APH_USERNAME",
				configuration.getUsername() == null ? "null" : configuration
						.getUsername());
		File image = new File(filePath);
		HttpResponse response;
		// status stays 0 when execute throws, so a failure in transport makes the method return
		// false.
		int status = 0;
		try {
			MultipartEntity entity = new MultipartEntity();
			entity.addPart("file_upload[uploaded_data]",
					new FileBody(image));
			httppost.setEntity(entity);
			response = httpclient.execute(httppost);
			status = response.getStatusLine().getStatusCode();
		} catch (ClientProtocolException e) {
			Log.e("AppCore", e.getMessage());
		} catch (IOException e) {
			Log.e("AppCore", e.getMessage());
		}
		// Only 201 or 302 count as success; a 200 response returns false.
		return status == 201 || status == 302;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public int getFileSize() {
		return fileSize;
	}

	public void setFileSize(int fileSize) {
		this.fileSize = fileSize;
	}

	public Date getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(Date createdAt) {
		this.createdAt = createdAt;
	}

}
