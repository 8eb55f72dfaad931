package de.obmenix.ifak.persistence.dao;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.obmenix.ifak.model.IFAbstractTrackedData;
import de.obmenix.ifak.model.IFInterval;
import de.obmenix.ifak.persistence.ormmapper.IFRowMapperInterface;

import java.util.ArrayList;
import java.util.List;

public abstract class IFDAOTrackDataAbstract<T extends IFAbstractTrackedData> extends IFDAOAbstract<T> {

  
  /**
   * Constructor for trackeddata
   * @param db
   * @param sqLiteStatement
   * @param rowMapper
   * @param table
   */
  protected IFDAOTrackDataAbstract (SQLiteDatabase db, SQLiteStatement sqLiteStatement, IFRowMapperInterface<T> rowMapper, String table) {
    super(db,sqLiteStatement, rowMapper, table);
  }
  
  /**
   * Get all entries for a single interval
   * @return A list of tracked data entries.
   * @throws Exception If a database error occurs.
   */
  public List<T> loadEntities (String uuid) throws Exception {
    // The uuid is quoted and escaped. A null uuid becomes the text 'null', so it only matches rows
    // holding that string.
    return super.loadEntities(" "+ this.rowMapper.getForeignKey() + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(uuid)), null);
  }
  
  public List<T> loadEntities(List<IFInterval> listOfIntervals) throws Exception {
    List<T> returnValue = new ArrayList<T>();
    // Runs one query per interval and appends the results in list order. An empty list returns an
    // empty list, and duplicates are not removed.
    for (IFInterval interval : listOfIntervals) {
      returnValue.addAll(super.loadEntities(" "+ this.rowMapper.getForeignKey() + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(interval.getUuid())), null));
    }
    return returnValue;
  }
  
  public void delete (List<T> data) throws Exception {
    for (T entry : data) {
      // Runs one DELETE per entry by primary key, outside any transaction, so a failure leaves the
      // earlier deletions in place.
      super.delete(" "+ this.rowMapper.getPrimaryKey() + " = '" + entry.getId() +"'", null);
    }
  }

}
