/*
 * Ties lookups, listing and saving to the "content_items" data source, reusing Document's
 * cache-then-service loading with a ContentItem as the object filled.
 */
package com.melvador.core.webservice;

import java.util.List;

public class ContentItem extends Document 
{
	public static Document findById(String id)
	{
		return findContentItemById(id);
	}
	public static ContentItem findContentItemById(String id)
	{
		return (ContentItem) Document.findById(id, new ContentItem());
	}
	
	public static List<DocumentBase> findAll()
	{
		return findAllByDataSource(ContentItem.class, "content_items");
	}
	
	public boolean save()
	{
		return save("content_items");
	}
}
