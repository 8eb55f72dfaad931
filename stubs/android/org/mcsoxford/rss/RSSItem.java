package org.mcsoxford.rss;

import java.util.Date;

/**
 * Stand-in for the android-rss library's item: one entry of a feed.
 */
public class RSSItem {

	String title;
	String description;
	Date pubDate;

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public Date getPubDate() {
		return pubDate;
	}
}
