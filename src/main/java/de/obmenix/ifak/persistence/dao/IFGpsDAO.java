/*
 * Binds the td_gps table, its nine-column insert statement and the GPS row mapper to the shared
 * track-data DAO, adding no behaviour of its own.
 */
package de.obmenix.ifak.persistence.dao;

import android.database.sqlite.SQLiteDatabase;

import de.obmenix.ifak.model.IFTrackedDataGPS;
import de.obmenix.ifak.persistence.ormmapper.IFGpsRowMapper;

public class IFGpsDAO extends IFDAOTrackDataAbstract<IFTrackedDataGPS> {

	public IFGpsDAO(SQLiteDatabase database) {
		super(database, database.compileStatement("INSERT INTO td_gps VALUES (?,?,?,?,?,?,?,?,?)"), new IFGpsRowMapper(), "td_gps");
	}

}
