/*
 * Loads, lists, counts, saves and deletes documents through service calls inherited from the base
 * class, with an optional SQLite cache held in the static documentCache that every instance
 * shares. Lookups by id and collection queries first read the newest "documents" row matching the
 * id or a key derived from the options. They use that row only while it is within
 * DocumentCache.CACHE_VALID_TIME seconds; otherwise they call the service and append a fresh row.
 * toJson and fromJson map the fixed fields to JSON keys and hand the remaining values to
 * serializeValuesToJSON and createValuesFromJSON. With documentCache null, lookups go straight to
 * the service and cache writes do nothing.
 */
package com.melvador.core.webservice;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.melvador.core.cache.DocumentCache;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Document extends DocumentBaseImpl
{
	/**
	 * Single-document calls append "/" and the id to this path, and count appends "/count".
	 */
	protected static String DOCUMENTS_PATH = "/documents";
	private String id;
	private String appId;
	private String applicationClientKey;
	private String userId;
	private String dataSource;
	private boolean active;
	private Date createdAt;
	private Date updatedAt;
	private int sortOrder;
	private String parentId;
	
	/**
	 * When null, every cache read and write is skipped, so it must be assigned before lookups for
	 * caching to take effect.
	 */
	public static DocumentCache documentCache;
	
	public Document()
	{
	}
	
	public static Document findById(String id)
	{
		Document document = new Document();
		return populateDocument(id, document);
	}
	
	/**
	 * Fills the caller's instance, which lets subclasses such as ContentItem cast the result back
	 * to their own type.
	 */
	public static Document findById(String id, Document document)
	{
		return populateDocument(id, document);
	}
	
	/**
	 * Reads the newest cache row for the id and uses it only if it is still fresh. Otherwise, or
	 * if the row will not parse, it fetches from the service. A JSONException from the service
	 * returns null.
	 */
	private static Document populateDocument(String id, Document document)
	{
		try
		{
			Document returnDocument = null;
			
			boolean valueFound = false;
			
			if(documentCache != null)
			{
				// The database is opened per lookup and closed again before any network call is
				// made.
				SQLiteDatabase db = documentCache.getWritableDatabase();
				
				String[] columns = {"document_id", "time", "json"};
				
				String selection = "document_id = ?";
				
				String[] selectionArgs = {id};
				
				// Sorting by _id descending with a limit of "1" picks the newest row for this id,
				// because cache() appends a new row each time rather than replacing the old one.
				Cursor c = db.query(
						"documents",  // The table to query
					    columns,                                // The columns to return
					    selection,                                // The columns for the WHERE clause
					    selectionArgs,                            // The values for the WHERE clause
					    null,                                     // don't group the rows
					    null,                                     // don't filter by row groups
					    "_id DESC", 								// The sort order
					    "1"
					    );
				
				String json = null;
				
				long time = 0L;
				
				if(c.getCount() == 1)
				{
					while(c.moveToNext())
					{
						time = c.getLong(1);
						json = c.getString(2);
					}
					
					// Both values are in seconds, because cache() stores currentTimeMillis / 1000.
					// For example, a row stored at 1000 read at 1300 gives 300 and is fresh if
					// CACHE_VALID_TIME is at least 300; a row exactly at the limit still counts
					// here.
					long timePassed = (System.currentTimeMillis() / 1000L) - time;
					
					valueFound = timePassed <= DocumentCache.CACHE_VALID_TIME;
				}
				
				c.close();
				db.close();
					
				if(json != null && valueFound)
				{
					try
					{
						returnDocument = Document.fromJson(new JSONObject(json), document);
					}
					catch(JSONException e)
					{
						returnDocument = null;
					}
					
					if(returnDocument != null)
					{
						Log.d("Melvador", "Returning document from cache: " + id);
					}
					else
					{
						Log.d("Melvador", "Failed to retrieve document from cache: " + id);
						// A cached row that no longer parses falls back to the service, which
						// writes a newer row.
						returnDocument = fetchDocument(id, document);
					}
				}
				else
				{
					returnDocument = fetchDocument(id, document);
				}
			}
			else
			{
				returnDocument = fetchDocument(id, document);
			}
			
			return returnDocument;
		}
		catch(JSONException e)
		{
			return null;
		}
	}
	
	/**
	 * Without JSON from the service, the caller's document is returned as it was passed.
	 */
	private static Document fetchDocument(String id, Document document) throws JSONException
	{
		JSONObject json = getOne(DOCUMENTS_PATH + "/", id);
		
		if(json != null)
		{
			document = fromJson(json, document);
			
			if(document != null)
			{
				// The row carries only document_id and no cache_string, so collection lookups
				// never match it.
				cache(id, null, json.toString());
			}
		}
		
		return document;
	}
	
	public static List<DocumentBase> findAll()
	{
		return findAllByOptions(null, Document.class);
	}
	
	public static List<DocumentBase> findAllByDataSource(Class documentClass, String dataSource)
	{
		HashMap<String, String> options = new HashMap<String, String>();
		options.put("datasource", dataSource);
		
		return findAllByOptions(options, documentClass);
	}
	
	
	/**
	 * The cache key is "all" plus options.toString(), so {datasource=content_items} gives
	 * "all{datasource=content_items}", and null options give "all". documentClass needs a
	 * no-argument constructor that newInstance can reach.
	 */
	public static List<DocumentBase> findAllByOptions(Map<String, String> options, Class documentClass)
	{
		try
		{
			String cacheString = "all";
			
			if(options != null)
			{
				cacheString += options.toString();
			}
			
			ArrayList<DocumentBase> documents = new ArrayList<DocumentBase>();
			
			JSONArray jsonDocuments = null;
			
			boolean cached = false;
			
			if(documentCache != null)
			{
				SQLiteDatabase db = documentCache.getWritableDatabase();
				
				String[] columns = {"document_id", "time", "json"};
				
				String selection = "cache_string = ?";
				
				String[] selectionArgs = {cacheString};
				
				Cursor c = db.query(
						"documents",  // The table to query
					    columns,                                // The columns to return
					    selection,                                // The columns for the WHERE clause
					    selectionArgs,                            // The values for the WHERE clause
					    null,                                     // don't group the rows
					    null,                                     // don't filter by row groups
					    "_id DESC", 								// The sort order
					    "1"
					    );
				
				int time = 0;
				
				String json = null;
				
				if(c.getCount() == 1)
				{
					while(c.moveToNext())
					{
						time = c.getInt(1);
						json = c.getString(2);
					}
				}
				
				c.close();
				db.close();
				
				// Unlike the single-document path, a row exactly CACHE_VALID_TIME seconds old is
				// treated as stale here.
				if(json != null && ((System.currentTimeMillis() / 1000L) - time) < DocumentCache.CACHE_VALID_TIME)
				{
					Log.d("Melvador", "Returning document collection from cache: " + cacheString);
					// If the cached text fails to parse, the outer catch returns an empty list
					// instead of fetching.
					jsonDocuments = new JSONArray(json);
					cached = true;
				}
			}
			
			if(jsonDocuments == null && !cached)
			{
				jsonDocuments = getAll(DOCUMENTS_PATH, options);
			}
			
			if(jsonDocuments != null)
			{
				for(int i=0; i<jsonDocuments.length(); i++)
				{
					try 
					{
						// A class that cannot be instantiated is skipped with a stack trace. A
						// JSONException from any element abandons the whole list and returns it
						// empty.
						documents.add(fromJson(jsonDocuments.getJSONObject(i), documentClass.newInstance()));
					}
					catch (IllegalAccessException e)
					{
						e.printStackTrace();
					} 
					catch (InstantiationException e) 
					{
						e.printStackTrace();
					}
				}
				
				// Only service results are written back, keyed by cacheString with no document_id.
				if(documentCache != null && !cached)
				{
					cache(null, cacheString, jsonDocuments.toString());
				}
				
				return documents;
			}
			else
			{
				return new ArrayList<DocumentBase>();
			}
		}
		catch(JSONException e)
		{
			return new ArrayList<DocumentBase>();
		}
	}
	
	/**
	 * Overwrites any data source already set before saving.
	 */
	public boolean save(String dataSource)
	{
		setDataSource(dataSource);
		return saveDocument();
	}
	
	public boolean save()
	{
		return saveDocument();
	}
	
	private boolean saveDocument()
	{
		JSONObject json = toJson();
		boolean result = false;
		
		// toJson returns null when there is no configuration, in which case nothing is sent and
		// false is returned.
		if(json != null)
		{
			if(getId() == null)
			{
				// With no id yet the document is created; otherwise the existing id is updated.
				result = postCreate(DOCUMENTS_PATH, json, "document", this);
			}
			else
			{
				result = putUpdate(DOCUMENTS_PATH + "/", getId(), json, "document");
			}
			
			if(result)
			{
				// Cache the updated document if it isn't a tracking item
				if(documentCache != null && (getDataSource() == null || !getDataSource().equals("tracking_items")))
				{
					// Rows for "tracking_items" are never cached. If the id is still null here,
					// cache() stores nothing.
					cache(getId(), null, toJson().toString());
				}
			}
		}
		
		return result;
    }
	
	/**
	 * Without an id this returns false and makes no service call.
	 */
	public boolean destroy()
	{
		if(getId() == null)
		{
			return false;
		}
		else
		{
			return deleteDestroy(DOCUMENTS_PATH + "/", getId());
		}
	}
	
	public static int count()
	{
		return count(null);
	}
	
	/**
	 * A null or empty data source counts everything. The result is read from the first array
	 * element's "count", so [{"count":5}] gives 5, while an empty array, a missing key or a parse
	 * error gives 0.
	 */
	public static int count(String datasource)
	{
		JSONArray jsonResults;
		
		if(datasource != null && !datasource.equals(""))
		{
			HashMap<String, String> options = new HashMap<String, String>();
			options.put("datasource", datasource);
			
			jsonResults = getAll(DOCUMENTS_PATH + "/count", options);
		}
		else
		{
			jsonResults = getAll(DOCUMENTS_PATH + "/count", null);
		}
		
		int count = 0;
		
		if(jsonResults != null)
		{
			if(jsonResults.length() > 0)
			{
				try
				{
					JSONObject obj = jsonResults.getJSONObject(0);
					
					if(obj != null && obj.has("count"))
					{
						count = obj.getInt("count");
					}
				} 
				catch (JSONException e) 
				{
					e.printStackTrace();
				}				
			}
		}
		
		return count;
	}
	
	/**
	 * Returns null without a configuration. App id and client key come from the configuration, not
	 * from this object's fields. The string "null" counts as absent for user and data source, a
	 * sort order of 0 or below is left out, an empty parent id is left out, and active is always
	 * written. On a JSONException the partly filled object is returned.
	 */
	protected JSONObject toJson()
	{
		JSONObject json = null;
		
		if(getConfiguration() != null)
		{
			json = new JSONObject();
			
			try 
			{
				if(getId() != null)
				{
					json.put("id", getId());
				}
				
				json.put("app_id", getConfiguration().getAppId());
				json.put("application_client_key", getConfiguration().getApplicationClientKey());
				
				if(getUserId() != null && !getUserId().equals("null"))
				{
					json.put("user_id", getUserId());
				}
				
				if(getDataSource() != null && !getDataSource().equals("null"))
				{
					json.put("datasource", getDataSource());
				}
				
				if(getSortOrder() > 0)
				{
					json.put("sort_order", getSortOrder());
				}
				
				if(getParentId() != null && !getParentId().equals(""))
				{
					json.put("parent_id", getParentId());
				}
				
				json.put("active", isActive());
				
				serializeValuesToJSON(json);
				
			} 
			catch (JSONException e) 
			{
				e.printStackTrace();
			}
		}
		
		return json;
	}
	
	/**
	 * documentObject must be a Document or subclass, or the cast throws. Missing "app_id" or
	 * "application_client_key" throws JSONException to the caller, while the other keys are
	 * optional and JSON nulls are skipped.
	 */
	protected static Document fromJson(JSONObject json, Object documentObject) throws JSONException
	{
		Document document = (Document)documentObject;
		
		document.setAppId(json.getString("app_id"));
		document.setApplicationClientKey(json.getString("application_client_key"));
		
		if(json.has("id"))
		{
			document.setId(json.getString("id"));
		}
		
		if(json.has("datasource"))
		{
			document.setDataSource(json.getString("datasource"));
		}
		
		if(json.has("user_id") && !json.isNull("user_id"))
		{
			document.setUserId(json.getString("user_id"));
		}
		
		if(json.has("sort_order") && !json.isNull("sort_order"))
		{
			document.setSortOrder(json.getInt("sort_order"));
		}
		
		if(json.has("parent_id") && !json.isNull("parent_id"))
		{
			document.setParentId(json.getString("parent_id"));
		}
		
		if(json.has("active"))
		{
			document.setActive(json.getBoolean("active"));
		}
		
		// The pattern has no time zone, so the default zone applies, and parse(String) ignores any
		// text after the seconds.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		
		try
		{
			if(json.has("created_at"))
			{
				document.setCreatedAt(sdf.parse(json.getString("created_at")));
			}
			
			if(json.has("updated_at"))
			{
				document.setUpdatedAt(sdf.parse(json.getString("updated_at")));
			}
		}
		catch(ParseException e)
		{
			// If created_at fails to parse, updated_at is not read either, but the custom values
			// are still loaded.
			e.printStackTrace();
		}
		
		createValuesFromJSON(json, document);
		
		return document;
	}

	public String getId() 
	{
		return id;
	}

	public void setId(String id) 
	{
		this.id = id;
	}
	
	/**
	 * The checked exception is reported by stack trace instead of being thrown, so callers of
	 * Document need not handle it.
	 */
	public void setValue(String propertyName, Object valueObject)
	{
		try 
		{
			super.setValue(propertyName, valueObject);
		} 
		catch (ValueUnsupportedException e) 
		{
			e.printStackTrace();
		}
	}

	public String getAppId() 
	{
		return appId;
	}

	public void setAppId(String appId) 
	{
		this.appId = appId;
	}

	public String getApplicationClientKey() 
	{
		return applicationClientKey;
	}

	public void setApplicationClientKey(String applicationClientKey) 
	{
		this.applicationClientKey = applicationClientKey;
	}

	public String getUserId() 
	{
		return userId;
	}

	public void setUserId(String userId) 
	{
		this.userId = userId;
	}

	public String getDataSource() 
	{
		return dataSource;
	}

	public void setDataSource(String dataSource) 
	{
		this.dataSource = dataSource;
	}

	public boolean isActive() 
	{
		return active;
	}

	public void setActive(boolean active) 
	{
		this.active = active;
	}

	public Date getCreatedAt() 
	{
		return createdAt;
	}

	public void setCreatedAt(Date createdAt) 
	{
		this.createdAt = createdAt;
	}

	public Date getUpdatedAt() 
	{
		return updatedAt;
	}

	public void setUpdatedAt(Date updatedAt) 
	{
		this.updatedAt = updatedAt;
	}

	/**
	 * @return the sortOrder
	 */
	public int getSortOrder() 
	{
		return sortOrder;
	}

	/**
	 * @param sortOrder the sortOrder to set
	 */
	public void setSortOrder(int sortOrder) 
	{
		this.sortOrder = sortOrder;
	}

	/**
	 * @return the parentId
	 */
	public String getParentId() 
	{
		return parentId;
	}

	/**
	 * @param parentId the parentId to set
	 */
	public void setParentId(String parentId) 
	{
		this.parentId = parentId;
	}
	
	/**
	 * Replaces any existing file content and needs a configuration, since toJson() would otherwise
	 * return null.
	 */
	public void saveToFile(String filePath)
	{
		Log.d("Melvador", "Writing document to: " + filePath);
		
		try 
		{
			File file = new File(filePath);
			FileWriter writer = new FileWriter(file);
	
			writer.append(toJson().toString());
			writer.flush();
			writer.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns null when the file cannot be read or its text does not parse.
	 */
	public static Document fromFile(String filePath, Object documentObject)
	{
		Document document = null;
		
		try 
		{
			String fileContents = readFileAsString(filePath);
			
			Log.d("Melvador", "Exception item: " + fileContents);
			
			JSONObject json = new JSONObject(fileContents);
			
			document = Document.fromJson(json, documentObject);
		}
		catch (JSONException e) 
		{
			e.printStackTrace();
		} catch (IOException e) 
		{
			e.printStackTrace();
		}
		
		return document;
	}
	
	/**
	 * Line breaks are dropped when lines are joined, which leaves JSON structure intact.
	 */
	public static String readFileAsString(String filePath) throws java.io.IOException
	{
	    BufferedReader reader = new BufferedReader( new FileReader (filePath));
	    String line = null;
	    String results = "";

	    while( ( line = reader.readLine() ) != null ) {
	        results += line;
	    }

	    reader.close();
	    
	    return results;
	}
	
	/**
	 * Does nothing until the document has an id.
	 */
	public void cache()
	{
		if(getId() != null)
		{
			cache(getId(), null, toJson().toString());
		}
	}
	
	/**
	 * Every call inserts a new row stamped in seconds, and readers choose the newest by _id. At
	 * least one of id and cacheString must be set.
	 */
	public static void cache(String id, String cacheString, String json)
	{
		if((id != null || cacheString != null) && documentCache != null)
		{
			SQLiteDatabase db = documentCache.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("time", (System.currentTimeMillis() / 1000L));
			
			if(id != null)
			{
				values.put("document_id", id);
			}
			
			if(cacheString != null)
			{
				values.put("cache_string", cacheString);
			}
			
			values.put("json", json);
			
			// Throws SQLException if the insert fails.
			db.insertOrThrow("documents", null, values);
			db.close();
		}
	}
	
	/**
	 * True when any row exists for the id, whatever its age.
	 */
	public static boolean isInCache(String id)
	{
		if(documentCache != null)
		{
			SQLiteDatabase db = documentCache.getWritableDatabase();
			
			String[] columns = {"document_id"};
			
			String[] selectionArgs = {id};
			
			Cursor c = db.query(
					"documents",  // The table to query
				    columns,                                // The columns to return
				    "document_id = ?",                                // The columns for the WHERE clause
				    selectionArgs,                            // The values for the WHERE clause
				    null,                                     // don't group the rows
				    null,                                     // don't filter by row groups
				    null 								// The sort order
				    );
			
			String documentId = null;
			
			while(c.moveToNext())
			{
				documentId = c.getString(0);
			}
			
			c.close();
			db.close();
			
			return documentId != null;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * Removes both id rows and collection rows.
	 */
	public static void clearCache()
	{
		if(documentCache != null)
		{
			SQLiteDatabase db = documentCache.getWritableDatabase();
			
			db.delete("documents", null, null);
			
			db.close();
		}
	}
	
	/**
	 * Existing rows stay in the database, and later lookups go to the service.
	 */
	public static void disableCache()
	{
		documentCache = null;
	}
}
