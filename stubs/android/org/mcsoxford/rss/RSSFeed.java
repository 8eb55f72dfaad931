package org.mcsoxford.rss;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the android-rss library's feed: the items of one loaded RSS 2.0 channel.
 */
public class RSSFeed {

	private final List<RSSItem> items = new ArrayList<RSSItem>();

	public List<RSSItem> getItems() {
		return items;
	}
}
