package com.melvador.core.webservice;

import java.util.List;

public class ContentItem extends Document 
{
	public static Document findById(String id)
	{
		return findById_2(id);
	}
	/**
	 * Passing a fresh ContentItem makes the lookup fill and return that instance, so this cast
	 * holds for any non-null result.
	 */
	public static ContentItem findById_2(String id)
	{
		Document document = Document.findById(id, new ContentItem());
		return (ContentItem)document;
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
