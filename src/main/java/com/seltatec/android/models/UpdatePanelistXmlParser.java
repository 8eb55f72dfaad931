/*
 * Posts an update request body to the SOAP feed URL and reports whether the service accepted it.
 * The reply is read as a DOM document: any faultcode element means failure and its text is only
 * logged. Without a fault, success requires exactly one ns1:update_panelistResponse element.
 * Network and parse failures are logged or printed and leave the result false.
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

public class UpdatePanelistXmlParser extends BaseXmlParser {

	public UpdatePanelistXmlParser(String feedUrl) {
		super(feedUrl);
	}

	/**
	 * Sends the update request and returns whether it succeeded
	 */
	public boolean parse(String soapRequestBody) {
		// Only set to true at the success check below; any other path returns it unchanged.
		boolean result = false;
		HttpClient httpclient = getHttpClient();

		HttpPost method = new HttpPost(getFeedUrl());
		try {
			StringEntity se = new StringEntity(soapRequestBody, "utf-8");
			method.setEntity(se);
			method.setHeader("SOAPAction", getFeedUrl());

			HttpResponse response = httpclient.execute(method);
			int statusCode = response.getStatusLine().getStatusCode();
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

					// Read SOAP faultcode
					NodeList faultCodeList = root
							.getElementsByTagName("faultcode");
					// A fault takes precedence over any other content: its text nodes are logged
					// and the result stays false.
					if (faultCodeList.getLength() > 0) {
						for (int i = 0; i < faultCodeList.getLength(); i++) {
							NodeList properties = faultCodeList.item(i)
									.getChildNodes();
							for (int j = 0; j < properties.getLength(); j++) {
								Node property = properties.item(j);
								String faultCodeVal = property.getNodeValue();
								Log.d(Constants.TAG,
										"SOAP Response Faultcode: "
												+ faultCodeVal);
							}
						}
					} else {
						// Read normal SOAP response
						NodeList updatePanelistResultList = root
								.getElementsByTagName("ns1:update_panelistResponse");
						// Exactly one response element is needed; zero or several give false.
						if (updatePanelistResultList.getLength() == 1) {
							result = true;
						}
					}

				} catch (Exception e) {
					// Parse errors end here, unlike in UserXmlParser and SurveyXmlParser, which
					// rethrow them, so callers only see false.
					Log.d(Constants.TAG,
							"Exception parsing SOAP response: " + e.getMessage());
				}

				// Close stream
				instream.close();
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return result;
	}

}
