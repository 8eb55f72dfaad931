/*
 * Binds the td_traffic table, its six-column insert statement and the traffic row mapper to the
 * shared track-data DAO, with no behaviour of its own.
 */
package de.obmenix.ifak.persistence.dao;

import android.database.sqlite.SQLiteDatabase;

import de.obmenix.ifak.model.IFTrackedDataTraffic;
import de.obmenix.ifak.persistence.ormmapper.IFTrafficRowMapper;

public class IFTrafficDAO extends IFDAOTrackDataAbstract<IFTrackedDataTraffic> {

	public IFTrafficDAO(SQLiteDatabase database) {
		super(database, database.compileStatement("INSERT INTO td_traffic VALUES (?,?,?,?,?,?)"), new IFTrafficRowMapper(),
				"td_traffic");
	}

}
