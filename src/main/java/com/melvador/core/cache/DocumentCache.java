/*
 * Opens the documents_cache.db SQLite database through Android's open helper and defines its
 * single documents table, whose rows hold document_id and cache_string text, a required integer
 * time and required JSON text. CACHE_VALID_TIME is a static setting shared by every instance.
 */
package com.melvador.core.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DocumentCache extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "documents_cache.db";
    private static final int DATABASE_VERSION = 1;
    
    // define cache valid time in seconds
    public static int CACHE_VALID_TIME = 60;
    
    public DocumentCache(Context ctx) {
    	super(ctx, DATABASE_NAME, null, DATABASE_VERSION);
    }
    
    /**
     * This assigns the static field, so the value given here replaces the setting for every
     * instance and for any later reader of CACHE_VALID_TIME, not just this helper.
     */
    public DocumentCache(Context ctx, int cacheValidTimeInSeconds) {
    	super(ctx, DATABASE_NAME, null, DATABASE_VERSION);
    	CACHE_VALID_TIME = cacheValidTimeInSeconds;
    }
    
    @Override
    public void onCreate(SQLiteDatabase db) {
      db.execSQL(
    		  "CREATE TABLE documents (" +
    		  "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
    		  "document_id TEXT, " +
    		  "cache_string TEXT, " +
    		  "time INTEGER NOT NULL, " +
    		  "json TEXT NOT NULL" +
    		  ");"
      );
    }

    /**
     * Any version change drops the table and builds it again empty, so every cached row is
     * discarded rather than migrated.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS documents");
        onCreate(db);
    }
}
