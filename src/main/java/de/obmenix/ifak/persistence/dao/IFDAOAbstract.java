package de.obmenix.ifak.persistence.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import de.obmenix.ifak.listener.IFOnConfigChangedListener;
import de.obmenix.ifak.persistence.ormmapper.IFRowMapperInterface;

import java.io.InvalidObjectException;
import java.util.ArrayList;
import java.util.List;

/**
 * Base class for DAOs bound to one table. Each instance holds one compiled insert and one compiled
 * count statement, reused for every call, plus an optional list of config listeners.
 */
public abstract class IFDAOAbstract<T> {

  protected IFRowMapperInterface<T> rowMapper;
  private SQLiteDatabase            database;
  private SQLiteStatement           insertStatement;
  private String table;
  private SQLiteStatement countStatement;


  private List<IFOnConfigChangedListener> listOfconfigChangedListener;

  /**
   * Constructor with a list of config changed listeners
   *
   * @param db
   * @param sqLiteStatement
   * @param rowMapper
   * @param table
   * @param listOfconfigChangedListener
   */
  protected IFDAOAbstract (SQLiteDatabase db, SQLiteStatement sqLiteStatement, IFRowMapperInterface<T> rowMapper, String table, List<IFOnConfigChangedListener> listOfconfigChangedListener) {
    // The given list is stored as is, not copied, so later register and unregister calls change
    // the caller's list.
    init(db,sqLiteStatement,rowMapper,table,listOfconfigChangedListener);
  }

  /**
   * Constructor for configurations with a single config changed listener
   *
   * @param db
   * @param sqLiteStatement
   * @param rowMapper
   * @param table
   * @param configChangedListener
   */
  protected IFDAOAbstract (SQLiteDatabase db, SQLiteStatement sqLiteStatement, IFRowMapperInterface<T> rowMapper, String table, IFOnConfigChangedListener configChangedListener) {
    List<IFOnConfigChangedListener> listOfListeners = new ArrayList<IFOnConfigChangedListener>();
    listOfListeners.add(configChangedListener);
    init(db,sqLiteStatement,rowMapper,table, listOfListeners);
  }


  /**
   * Constructor for trackeddata
   *
   * @param db
   * @param sqLiteStatement
   * @param rowMapper
   * @param table
   */
  protected IFDAOAbstract (SQLiteDatabase db, SQLiteStatement sqLiteStatement, IFRowMapperInterface<T> rowMapper, String table) {
    // Tracked-data DAOs get no listener list, and the notify methods then do nothing.
    init(db,sqLiteStatement,rowMapper,table,null);
  }

  /**
   * @param db
   * @param sqLiteStatement
   * @param rowMapper
   * @param table
   * @param listOfconfigChangedListener
   */
  private void init (SQLiteDatabase db, SQLiteStatement sqLiteStatement, IFRowMapperInterface<T> rowMapper, String table, List<IFOnConfigChangedListener> listOfconfigChangedListener) {
    this.database = db;
    this.insertStatement = sqLiteStatement;
    this.rowMapper = rowMapper;
    this.table = table;
    // Compiled once for the table name. countEntries reuses it and returns the single count(*)
    // value.
    this.countStatement = db.compileStatement("SELECT count(*) FROM "+this.table);
    this.listOfconfigChangedListener = listOfconfigChangedListener;
  }


  public void unRegisterConfigChangedListener (IFOnConfigChangedListener listener) {
    listOfconfigChangedListener.remove(listener);
  }

  public void registerConfigChangedListener (IFOnConfigChangedListener listener) {
    listOfconfigChangedListener.add(listener);
  }

  /**
   * Insert many entities into the database.
   * 
   * @param trData
   *          the list of entities to persist.
   * @throws Exception
   *           if any error occur while persisting.
   */
  public void insert (List<T> trData) throws Exception {
    // Each entry is committed in its own transaction. A failure partway leaves the earlier entries
    // in the table, and an empty list does nothing.
    for (T entry : trData) {
      this.insert(entry);
    }
  }


  /**
   * Insert one entity
   * 
   * @param tracking
   * @throws Exception
   */
  public long insert (T tracking) throws Exception  {
    // Commits only if both binding and executeInsert succeed; otherwise endTransaction rolls back.
    // Returns the row id from executeInsert.
    this.database.beginTransaction();
    try {
      this.rowMapper.bindDataToStatement(tracking, this.insertStatement);
      long newId = this.insertStatement.executeInsert();
      this.database.setTransactionSuccessful();
      return newId;
    }
    catch (Exception e) {
      throw e;
    }
    finally {
      this.database.endTransaction();
    }
  }

  /**
   * Do not use transactions for insert 
   * @param tracking
   * @return id of entry
   * @throws Exception
   */
  public long insertWithoutTransaction (T tracking) throws Exception  {

      // Meant for callers that already hold a transaction or accept a commit per row. This binds
      // onto the same shared statement that insert uses.
      this.rowMapper.bindDataToStatement(tracking, this.insertStatement);
      return this.insertStatement.executeInsert();

  }



  /**
   * updates entities in the database
   * 
   * @param entity
   *          the entity holding the new values
   * @param whereClause
   *          the WHERE clause as string
   * @param whereArgs
   *          the list of arguments for the value placeholder.
   * @throws Exception
   */
  protected void update (T entity, String whereClause, String[] whereArgs) throws Exception {

    this.database.beginTransaction();
    try {
      // Every value produced by the row mapper replaces the stored value in each matching row. The
      // logged count may be 0.
      ContentValues objectValues = this.rowMapper.createNewContentValuesFrom(entity);
      int count = this.database.update(this.table, objectValues, whereClause, whereArgs);

      Log.i("trackingmodule", count + " rows updated for table " + this.table + " with whereclause = " + whereClause);
      this.database.setTransactionSuccessful();
    }
    catch (Exception e) {
      throw e;
    }
    finally {
      this.database.endTransaction();
    }
  }

  /**
   * loads unique entity from the database
   * 
   * @param whereClause
   *          the WHERE clause as string
   * @return the loaded entity.
   * @throws Exception
   */
  protected T loadEntity (String whereClause) throws Exception {
    // Throws InvalidObjectException when more than one row matches and returns null when none
    // match.
    List<T> results = this.loadEntities(whereClause, null);
    if (results.size() > 1)
      throw new InvalidObjectException("expected just one object");

    return (results.size() == 0) ? null : results.get(0);
  }

  /**
   * loads entities from the database
   * 
   * @param whereClause
   *          the WHERE clause as string
   * @param limit
   *          the limitation of entries to return.
   * @return the list of loaded entities.
   * @throws Exception
   */
  protected List<T> loadEntities (String whereClause, Integer limit) throws Exception {
    List<T> result = new ArrayList<T>();
    Cursor c = null;
    try {
      String queryString = "SELECT * FROM " + this.table;
      // whereClause and limit are appended verbatim. A null value leaves out the WHERE or LIMIT
      // part entirely.
      if (whereClause != null)
        queryString += " WHERE " + whereClause;

      if (limit != null)
        queryString += " LIMIT " + limit;

      c = this.database.rawQuery(queryString, null);

      while (c.moveToNext()) {
        result.add(this.rowMapper.createNewEntityFrom(c));
      }

      return result;
    }
    catch (Exception e) {
      throw e;
    }
    finally {
      // The cursor is closed even when mapping a row throws.
      if (c != null) {
        c.close();
      }
    }
  }

  /**
   * Deletes entities based on a where clause.
   * 
   * @param whereClause
   *          the WHERE clause as string or null to delete all.
   * @param whereArgs
   *          the list of arguments for the value placeholder.
   * @throws Exception if any errors occur while deleting.
   */
  protected void delete (String whereClause, String[] whereArgs) throws Exception {
    // Android adds no WHERE for an empty clause, so passing null deletes every row of the table.
    whereClause = (whereClause == null) ? "" : whereClause;
    try {
      int count = this.database.delete(this.table, whereClause, whereArgs);

      Log.i("trackingmodule", count + " rows deleted from " + this.table + " with whereclause = " + whereClause);
    }
    catch (Exception e) {
      throw e;
    }
  }

  /**
   * counts all entries in table
   * @return the total number of entries in the internal database.
   * @throws Exception if any error occured while counting.
   */
  public long countEntries () throws Exception {
    return countStatement.simpleQueryForLong();
  }



  // Notify listener
  protected void notifyConfigInsert (IFOnConfigChangedListener.ConfigurationType type) {
    // Listeners are called in list order. One that throws is logged, and the rest are still
    // notified.
    if (listOfconfigChangedListener != null) {
      for (IFOnConfigChangedListener listener : listOfconfigChangedListener) {
        try {
          listener.onInsert(type);
        }
        catch (Exception e) {
          Log.e ("trackingmodule", String.valueOf(e.getMessage()));
        }
      }
    }
  }

  protected void notifyConfigUpdate (IFOnConfigChangedListener.ConfigurationType type) {
    if (listOfconfigChangedListener != null) {
      for (IFOnConfigChangedListener listener : listOfconfigChangedListener) {
        try {
          listener.onUpdate(type);
        }
        catch (Exception e) {
          Log.e ("trackingmodule", String.valueOf(e.getMessage()));
        }
      }
    }
  }

  protected void notifyConfigDelete (IFOnConfigChangedListener.ConfigurationType type) {
    if (listOfconfigChangedListener != null) {
      for (IFOnConfigChangedListener listener : listOfconfigChangedListener) {
        try {
          listener.onDelete(type);
        }
        catch (Exception e) {
          Log.e ("trackingmodule", String.valueOf(e.getMessage()));
        }
      }
    }
  }

}
