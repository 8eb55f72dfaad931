/*
 * Posts a SOAP request body to the feed URL and turns the reply into a list of Survey objects. It
 * sends the body as UTF-8 with the feed URL as SOAPAction and parses the response with a DOM
 * builder. It then collects every element with the caller's tag name and copies known child
 * elements into a new Survey's fields by name. Network failures are printed and give back whatever
 * list has been built, which is empty when the request itself fails. Any parse or conversion error
 * while the document is read is logged and rethrown as a RuntimeException after the response
 * stream is closed.
 */
package com.seltatec.android.models;

import android.annotation.SuppressLint;
import android.util.Log;

import de.velvilia.app.Constants;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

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

public class SurveyXmlParser extends BaseXmlParser {

	public SurveyXmlParser(String feedUrl) {
		super(feedUrl);
	}

	/**
	 * Returns an array list of surveys
	 */
	@SuppressLint("SimpleDateFormat")
	public List<Survey> parse(String soapRequestBody, String nodesToParse) {
		// Returned as is after a network failure, so callers get an empty list rather than null.
		List<Survey> surveys = new ArrayList<Survey>();
		HttpClient httpclient = getHttpClient();

		HttpPost method = new HttpPost(getFeedUrl());
		try {
			StringEntity se = new StringEntity(soapRequestBody, "utf-8");
			method.setEntity(se);
			// The SOAPAction header carries the full feed URL rather than an operation name.
			method.setHeader("SOAPAction", getFeedUrl());

			HttpResponse response = httpclient.execute(method);
			// The status code is only logged, so a non-200 reply still goes on to be parsed; a
			// fault body holds no matching entries and gives an empty list.
			int statusCode = response.getStatusLine().getStatusCode();
			Log.d(Constants.TAG, "Statuscode: " + statusCode);

			HttpEntity entity = response.getEntity();
			if (entity != null) {
				DocumentBuilderFactory factory = DocumentBuilderFactory
						.newInstance();
				InputStream instream = entity.getContent();

				// One formatter serves the whole response, and because DateFormat.parse may stop
				// before the end of the text, a trailing suffix after the seconds is ignored.
				SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyy-MM-dd'T'HH:mm:ss");

				Document dom;

				try {
					DocumentBuilder builder = factory.newDocumentBuilder();
					dom = builder.parse(instream);

					// Normalizing merges adjacent text nodes, so getFirstChild below sees a
					// field's whole text in one node instead of a fragment.
					dom.getDocumentElement().normalize();

					Element root = dom.getDocumentElement();
					NodeList surveyNodes = root
							.getElementsByTagName(nodesToParse);
					for (int i = 0; i < surveyNodes.getLength(); i++) {
						// The child list also holds whitespace text nodes between elements; those
						// have no first child and are passed over by the null check below.
						NodeList properties = surveyNodes.item(i)
								.getChildNodes();

						Survey survey = new Survey();

						for (int j = 0; j < properties.getLength(); j++) {
							Node property = properties.item(j);
							// An element with no content, such as an empty survey_url, is skipped
							// and leaves that field at its default of null or 0.
							if (property.getFirstChild() != null) {
								if (property.getNodeName().equals("survey_id")) {
									// Integer.parseInt throws NumberFormatException on non-numeric
									// text, including text with surrounding whitespace, and the
									// catch below turns it into a RuntimeException, so no list is
									// returned.
									survey.setSurveyId(Integer
											.parseInt(property.getFirstChild()
													.getNodeValue()));
								}
								if (property.getNodeName().equals(
										"survey_title")) {
									survey.setTitle(property.getFirstChild()
											.getNodeValue());
								}
								if (property.getNodeName().equals(
										"survey_title_global")) {
									survey.setTitleGlobal(property
											.getFirstChild().getNodeValue());
								}
								if (property.getNodeName()
										.equals("survey_url")) {
									survey.setUrl(property.getFirstChild()
											.getNodeValue());
								}
								if (property.getNodeName().equals(
										"survey_description")) {
									survey.setDescription(property
											.getFirstChild().getNodeValue());
								}
								if (property.getNodeName().equals(
										"survey_type")) {
									survey.setSurveyType(property
											.getFirstChild().getNodeValue());
								}
								if (property.getNodeName().equals(
										"survey_reward")) {
									survey.setReward(Integer
											.parseInt(property.getFirstChild()
													.getNodeValue()));
								}
								if (property.getNodeName().equals(
										"survey_participants_left")) {
									survey.setParticipantsLeft(Integer
											.parseInt(property.getFirstChild()
													.getNodeValue()));
								}
								if (property.getNodeName().equals(
										"survey_start_date")) {
									survey.setStartDate(sdf
											.parse(property.getFirstChild()
													.getNodeValue()));
								}
								if (property.getNodeName().equals(
										"survey_finish_date")) {
									survey.setFinishDate(sdf
											.parse(property.getFirstChild()
													.getNodeValue()));
								}

								// Set finished (true, false) correct
								if (nodesToParse
										.equals("panelist_active_surveys_list_entry")) {
									survey.setFinished(false);
								} else {
									survey.setFinished(true);
								}
							}
						}

						// Each matched entry becomes a Survey, even one with no recognized fields.
						surveys.add(survey);
					}

				} catch (Exception e) {
					Log.d(Constants.TAG,
							"Exception parsing SOAP response: " + e.getMessage());
					// Wrapping as a RuntimeException lets the failure leave a method that declares
					// no checked exceptions; the finally block closes the stream before it
					// propagates.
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

		return surveys;
	}

}
