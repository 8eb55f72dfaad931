package com.seltatec.android;

/**
 * One row of a list: a survey in the overview, or an entry of the invitation menu.
 */
public class SurveyRowModel {
	private String title;
	private String subline;
	private String url;
	private int surveyId;
	private boolean completed;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setSubline(String subline) {
		this.subline = subline;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getSurveyId() {
		return surveyId;
	}

	public void setSurveyId(int surveyId) {
		this.surveyId = surveyId;
	}

	public boolean isCompleted() {
		return completed;
	}
}
