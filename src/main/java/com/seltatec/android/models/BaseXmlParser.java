package com.seltatec.android.models;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Base of the SOAP parsers: the service URL they post to and the client they post with.
 */
public abstract class BaseXmlParser {
	private final String feedUrl;

	protected BaseXmlParser(String feedUrl) {
		this.feedUrl = feedUrl;
	}

	protected String getFeedUrl() {
		return feedUrl;
	}

	protected HttpClient getHttpClient() {
		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, 60000);
		HttpConnectionParams.setSoTimeout(httpParams, 60000);
		return new DefaultHttpClient(httpParams);
	}
}
