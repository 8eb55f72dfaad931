/*
 * A plain holder for one news item's title, subline, publication date and description. Each field
 * has its own getter and setter, with no checks, and stays null until it is set.
 */
package com.seltatec.android;

import java.util.Date;

/**
 * One item of the news feed as the news list shows it.
 */
public class NewsItemRowModel {
	private String title;
	private String subline;
	private Date pubDate;
	private String description;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubline() {
		return subline;
	}

	public void setSubline(String subline) {
		this.subline = subline;
	}

	public Date getPubDate() {
		return pubDate;
	}

	public void setPubDate(Date pubDate) {
		this.pubDate = pubDate;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
