package org.mcsoxford.rss;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Stand-in for the android-rss library's reader (not served by any registry): fetches an RSS 2.0
 * feed and parses its channel items (title, description, pubDate).
 */
public class RSSReader {

	public RSSFeed load(String uri) throws IOException {
		InputStream in = new URL(uri).openStream();
		try {
			Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
			RSSFeed feed = new RSSFeed();
			SimpleDateFormat rfc822 = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
			NodeList items = document.getElementsByTagName("item");
			for (int i = 0; i < items.getLength(); i++) {
				Element element = (Element) items.item(i);
				RSSItem item = new RSSItem();
				item.title = text(element, "title");
				item.description = text(element, "description");
				String pubDate = text(element, "pubDate");
				if (pubDate != null) {
					try {
						item.pubDate = rfc822.parse(pubDate);
					} catch (ParseException e) {
						item.pubDate = null;
					}
				}
				feed.getItems().add(item);
			}
			return feed;
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException("Not an RSS feed: " + uri, e);
		} finally {
			in.close();
		}
	}

	private static String text(Element element, String tag) {
		NodeList nodes = element.getElementsByTagName(tag);
		Node node = nodes.getLength() > 0 ? nodes.item(0) : null;
		return node == null ? null : node.getTextContent().trim();
	}
}
