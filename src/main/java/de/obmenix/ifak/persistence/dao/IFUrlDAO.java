/*
 * Binds the td_url table, its five-column insert statement and the URL row mapper to the shared
 * track-data DAO; nothing is added.
 */
package de.obmenix.ifak.persistence.dao;

import android.database.sqlite.SQLiteDatabase;

import de.obmenix.ifak.model.IFTrackedDataUrl;
import de.obmenix.ifak.persistence.ormmapper.IFUrlRowMapper;

public class IFUrlDAO extends IFDAOTrackDataAbstract<IFTrackedDataUrl> {

	public IFUrlDAO(SQLiteDatabase database) {
		super(database, database.compileStatement("INSERT INTO td_url VALUES (?,?,?,?,?)"), new IFUrlRowMapper(), "td_url");
	}

}
