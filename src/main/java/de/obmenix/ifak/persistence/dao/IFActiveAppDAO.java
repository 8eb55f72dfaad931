package de.obmenix.ifak.persistence.dao;

import android.database.sqlite.SQLiteDatabase;

import de.obmenix.ifak.model.IFTrackedDataActiveApp;
import de.obmenix.ifak.persistence.ormmapper.IFActiveAppRowMapper;

public class IFActiveAppDAO extends IFDAOTrackDataAbstract<IFTrackedDataActiveApp> {

  /**
   * @param db
   */
  public IFActiveAppDAO (SQLiteDatabase db) {
    // The insert names no columns, so its five placeholders follow td_activeapp's column order.
    // The row mapper must bind in that order.
    super(db, db.compileStatement("INSERT INTO td_activeapp VALUES (?,?,?,?,?)"), new IFActiveAppRowMapper(), "td_activeapp");
  }

}
