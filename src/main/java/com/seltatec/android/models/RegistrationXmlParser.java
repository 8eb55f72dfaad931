/*
 * Posts a SOAP envelope to the URL given at construction and reads the answer with a DOM parser
 * into a RegistrationResponse. A faultcode element takes precedence over a result element, and
 * only the first match is read, trimmed. Network errors are printed and give null, while a
 * malformed answer is rethrown unchecked.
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
import org.w3c.dom.NodeList;

public class RegistrationXmlParser extends BaseXmlParser {

	public RegistrationXmlParser(String feedUrl) {
		super(feedUrl);
	}

	/**
	 * Sends the request and returns the panelist code of its result, or the SOAP faultcode as
	 * error code; null when no answer came.
	 */
	public RegistrationResponse parse(String soapRequestBody) {
		RegistrationResponse result = null;
		HttpClient httpclient = getHttpClient();

		HttpPost method = new HttpPost(getFeedUrl());
		try {
			StringEntity se = new StringEntity(soapRequestBody, "utf-8");
			method.setEntity(se);
			// The SOAPAction header carries the same URL as the request target.
			method.setHeader("SOAPAction", getFeedUrl());

			HttpResponse response = httpclient.execute(method);
			// The status is only logged. The body is parsed whatever the status, so a fault answer
			// is still read.
			Log.d(Constants.TAG, "Statuscode: " + response.getStatusLine().getStatusCode());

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
					// Created before the body is inspected, so an answer with neither element
					// returns a response whose code and error code are both null.
					result = new RegistrationResponse();

					NodeList faultCodeList = root.getElementsByTagName("faultcode");
					NodeList resultList = root.getElementsByTagName("result");
					if (faultCodeList.getLength() > 0) {
						result.setErrorCode(faultCodeList.item(0).getTextContent().trim());
						Log.d(Constants.TAG, "SOAP Response Faultcode: " + result.getErrorCode());
					} else if (resultList.getLength() > 0) {
						result.setPanelistCode(resultList.item(0).getTextContent().trim());
					}
				} catch (Exception e) {
					Log.d(Constants.TAG,
							"Exception parsing SOAP response: " + e.getMessage());
					// Parse failures reach the caller as a RuntimeException, unlike the
					// IOException cases below. The finally block still closes the stream first.
					throw new RuntimeException(e);
				} finally {
					// Close stream
					instream.close();
				}
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Null when the reply had no entity or an IOException occurred.
		return result;
	}

}
