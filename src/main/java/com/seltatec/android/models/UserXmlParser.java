/*
 * Posts a login request body to the SOAP feed URL and reports whether the service answered true.
 * It parses the reply as a DOM document and scans the text children of every result element,
 * returning true once one equals the exact text true. A protocol error gives false, while I/O and
 * parse errors are rethrown as RuntimeException, which lets User.isValidPanelistLogin tell a
 * failed connection from a rejected login.
 */
package com.seltatec.android.models;

import android.util.Log;

import de.velvilia.app.Constants;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class UserXmlParser extends BaseXmlParser {

	public UserXmlParser(String feedUrl) {
		super(feedUrl);
	}

	/**
	 * Sends the login request and returns whether the login is valid
	 */
	public boolean parse(String soapRequestBody) {
		boolean result = false;
		HttpClient httpclient = getHttpClient();

		HttpPost method = new HttpPost(getFeedUrl());
		try {
			StringEntity se = new StringEntity(soapRequestBody, "utf-8");
			method.setEntity(se);
			method.setHeader("SOAPAction", getFeedUrl());
			

			HttpResponse response = httpclient.execute(method);
			// A null response or status line logs 0 here instead of throwing.
			int statusCode = (response != null && response.getStatusLine() != null ? response.getStatusLine().getStatusCode() : 0);
			Log.d(Constants.TAG, "Statuscode: " + statusCode);

			HttpEntity entity = response.getEntity();
			if (entity != null) {
				DocumentBuilderFactory factory = DocumentBuilderFactory
						.newInstance();
				InputStream instream = entity.getContent();
				Document dom;

				try {
					DocumentBuilder builder = factory.newDocumentBuilder();
					dom = builder.parse(instream);
					Element root = dom.getDocumentElement();
					// The tag is matched by literal name at any depth, so a result element
					// anywhere in the reply counts.
					NodeList resultList = root.getElementsByTagName("result");
					for (int i = 0; i < resultList.getLength(); i++) {
						NodeList properties = resultList.item(i)
								.getChildNodes();
						for (int j = 0; j < properties.getLength(); j++) {
							Node property = properties.item(j);
							Log.d(Constants.TAG,
									"Auth: " + property.getNodeValue());

							// The comparison is exact and case sensitive, so True or a value with
							// surrounding whitespace counts as a rejection.
							if (property.getNodeValue()
									.equals("true")) {
								result = true;
								// The break only leaves the inner loop; the outer loop goes on but
								// never resets the result to false.
								break;
							}
						}
					}
				} catch (Exception e) {
					Log.d(Constants.TAG,
							"Exception parsing SOAP response: " + e.getMessage());
					// Rethrown after the finally block closes the stream, so a garbled reply is
					// reported as a failure rather than as a rejected login.
					throw new RuntimeException(e);
				} finally {
					// Close stream
					instream.close();
				}
			}
		} catch (ClientProtocolException e) {
			// The method then returns false, which User.isValidPanelistLogin treats as a rejected
			// login and so removes the stored password.
			e.printStackTrace();
		} catch (IOException e) {
			// A connection failure is no answer: User.isValidPanelistLogin keeps the stored password.
			throw new RuntimeException(e);
		}

		return result;
	}

}
