/*
 * Holds one survey as read from the panel SOAP service, and offers two static lookups that fetch a
 * panelist's active or completed surveys by email. Each lookup reads the host and client key from
 * the Configuration for the given Context and builds a SOAP envelope naming one service operation.
 * It then hands the envelope to a SurveyXmlParser, which posts it and turns each matching list
 * entry element into a Survey through the setters below. The two lookups differ only in the
 * operation name and the entry element they ask the parser to collect, and that element name also
 * decides the finished flag the parser sets.
 */
package com.seltatec.android.models;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import de.velvilia.app.Constants;

import java.util.Date;
import java.util.List;

public class Survey {
	private int surveyId;
	/**
	 * Start and finish dates are parsed by the parser with the pattern yyyy-MM-dd'T'HH:mm:ss,
	 * which has no zone, so the device's default time zone applies.
	 */
	private Date startDate;
	private Date finishDate;
	private String url;
	private String title;
	private String titleGlobal;
	private String description;
	/**
	 * Filled from survey_reward by Integer.parseInt, and stays 0 when that element is missing or
	 * empty.
	 */
	private int reward;
	private int participantsLeft;
	private String surveyType;
	/**
	 * Not read from the response; the parser sets it from which list was requested, false for
	 * active entries and true for others.
	 */
	private boolean finished;
	
	/**
	 * Returns the active surveys list for a given panelist
	 */
	public static List<Survey> getPanelistSurveysList(Context ctx, String email) {
		Configuration configuration = ConfigurationFactory.getConfiguration(ctx);
		// The endpoint is the configured SOAP host plus the RPC script, with the client API key
		// and the panel_actions actor as query parameters; the parser also sends this URL as the
		// SOAPAction header.
		String url = configuration.getSoapHost() + "/ws_rpc.php?wsdl&client=" + configuration.getClientApiKey() + "&actor=panel_actions";

		SurveyXmlParser surveyXmlParser = new SurveyXmlParser(url);
		// String.valueOf turns a null email into the text null instead of throwing, and HTML
		// encoding keeps characters such as < or & from breaking the envelope.
		String soapRequest = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:ser=\"http://www.global-park.com/OPST/services\"><soapenv:Header/><soapenv:Body><ser:get_panelist_surveys_list><panelist_identifier_type>email</panelist_identifier_type><panelist_identifier_value>" + TextUtils.htmlEncode(String.valueOf(email)) + "</panelist_identifier_value></ser:get_panelist_surveys_list></soapenv:Body></soapenv:Envelope>";
		// The tag must match the entry element name the service returns for this operation,
		// because the parser collects only elements with that name and treats this one as the
		// active list. A network error gives an empty list, while an unparsable reply throws a
		// RuntimeException.
		List<Survey> surveys = surveyXmlParser.parse(soapRequest, "panelist_active_surveys_list_entry");
		Log.d(Constants.TAG, "SOAP Request:" + soapRequest);
		return surveys;
	}
	
	/**
	 * Returns the completed surveys list for a given panelist
	 */
	public static List<Survey> getPanelistCompletedSurveys(Context ctx, String email) {
		Configuration configuration = ConfigurationFactory.getConfiguration(ctx);
		String url = configuration.getSoapHost() + "/ws_rpc.php?wsdl&client=" + configuration.getClientApiKey() + "&actor=panel_actions";

		SurveyXmlParser surveyXmlParser = new SurveyXmlParser(url);
		// Same envelope as the active list, but the operation element is
		// get_panelist_completed_surveys.
		String soapRequest = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:ser=\"http://www.global-park.com/OPST/services\"><soapenv:Header/><soapenv:Body><ser:get_panelist_completed_surveys><panelist_identifier_type>email</panelist_identifier_type><panelist_identifier_value>" + TextUtils.htmlEncode(String.valueOf(email)) + "</panelist_identifier_value></ser:get_panelist_completed_surveys></soapenv:Body></soapenv:Envelope>";
		// Because this tag is not the active list tag, the parser marks the surveys it fills as
		// finished.
		List<Survey> surveys = surveyXmlParser.parse(soapRequest, "panelist_completed_surveys_list_entry");
		Log.d(Constants.TAG, "SOAP Request:" + soapRequest);
		return surveys;
	}	

	public int getSurveyId() {
		return surveyId;
	}

	public void setSurveyId(int surveyId) {
		this.surveyId = surveyId;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public Date getFinishDate() {
		return finishDate;
	}

	public void setFinishDate(Date finishDate) {
		this.finishDate = finishDate;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitleGlobal() {
		return titleGlobal;
	}

	public void setTitleGlobal(String titleGlobal) {
		this.titleGlobal = titleGlobal;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getReward() {
		return reward;
	}

	public void setReward(int reward) {
		this.reward = reward;
	}

	public int getParticipantsLeft() {
		return participantsLeft;
	}

	public void setParticipantsLeft(int participantsLeft) {
		this.participantsLeft = participantsLeft;
	}

	public String getSurveyType() {
		return surveyType;
	}

	public void setSurveyType(String surveyType) {
		this.surveyType = surveyType;
	}

	public boolean isFinished() {
		return finished;
	}

	public void setFinished(boolean finished) {
		this.finished = finished;
	}
}
