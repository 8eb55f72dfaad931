package de.obmenix.ifak.persistence.dao;

import android.database.sqlite.SQLiteDatabase;

import de.obmenix.ifak.model.IFTrackedDataConnectivity;
import de.obmenix.ifak.persistence.ormmapper.IFConnectivityRowMapper;

public class IFConnectivityDAO extends IFDAOTrackDataAbstract<IFTrackedDataConnectivity> {

  
  /**
   * @param db
   */
  public IFConnectivityDAO (SQLiteDatabase db) {
    // This uses the same positional five-placeholder insert, so bindings must match
    // td_connectivity's column order.
    super(db, db.compileStatement("INSERT INTO td_connectivity VALUES (?,?,?,?,?)"), new IFConnectivityRowMapper(), "td_connectivity");
  }


}
