/*
 * Reads and writes interval rows through the shared DAO, joining each row with user to carry the
 * username. It marks a user's oldest intervals as deleted by removing them and inserting them
 * again with the flag set.
 */
package de.obmenix.ifak.persistence.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import de.obmenix.ifak.mingle.IFMingleUserService;
import de.obmenix.ifak.model.IFInterval;
import de.obmenix.ifak.model.IFUser;
import de.obmenix.ifak.persistence.ormmapper.IFIntervalRowMapper;

import java.util.ArrayList;
import java.util.List;

public class IFIntervalDAO extends IFDAOAbstract<IFInterval> {

	private IFIntervalRowMapper rowMapper;
	private SQLiteDatabase database;

	public IFIntervalDAO(SQLiteDatabase database) {
		super(database, database.compileStatement("INSERT INTO interval VALUES (?,?,?,?,?)"), new IFIntervalRowMapper(),
				"interval");
		this.database = database;
		// Keeps a typed view of the mapper passed to super, so createNewEntityFrom yields
		// IFInterval without a cast at each use.
		this.rowMapper = (IFIntervalRowMapper) super.rowMapper;
	}

	@Override
	public List<IFInterval> loadEntities(String whereClause, Integer limit) throws Exception {
		List<IFInterval> intervalList = new ArrayList<IFInterval>();
		String query = "SELECT IV.uuid, IV.interval, IV.time, IV.userid, IV.deleted, US.username "
				+ "FROM interval as IV, user as US " + "WHERE IV.userid = US.userid";
		// The caller's condition is appended as written after AND, so it may use the IV and US
		// aliases; a null limit leaves the result unbounded.
		if (whereClause != null) {
			query += (" AND " + whereClause);
		}
		if (limit != null) {
			query += (" LIMIT " + limit);
		}
		Cursor cursor = database.rawQuery(query, null);
		try {
			while (cursor.moveToNext()) {
				IFInterval interval = rowMapper.createNewEntityFrom(cursor);
				intervalList.add(interval);
			}
		} finally {
			cursor.close();
		}
		return intervalList;
	}

	public void delete(List<IFInterval> listOfIntervals) throws Exception {
		// Issues one delete per list item, matched by uuid.
		for (IFInterval interval : listOfIntervals) {
			delete(interval);
		}
	}

	public void delete(IFInterval interval) throws Exception {
		String whereClause = " uuid = ?";
		String[] whereArgs = new String[] { interval.getUuid() };
		super.delete(whereClause, whereArgs);
	}

	public boolean deleteLastIntervalEntries(Context context, int numberOfEntries) throws Exception {
		boolean result = false;
		IFUser currentUser = IFMingleUserService.getInstance(context).getCurrentUserFromDatabase();
		// Selects the current user's intervals not yet flagged, oldest time first; for example a
		// limit of 50 with 30 such rows picks all 30.
		String whereClause = "uuid IN (SELECT uuid FROM interval WHERE deleted=0 AND userid=" + currentUser.getUserid()
				+ " ORDER BY time ASC LIMIT " + numberOfEntries + ")";
		List<IFInterval> loadedIntervals = loadEntities(whereClause, null);
		if (!loadedIntervals.isEmpty()) {
			// Rows are removed before the copies are inserted, so each uuid is present once
			// afterwards. One transaction holds both, so a failed re-insert keeps the rows.
			database.beginTransaction();
			try {
				delete(loadedIntervals);
				Log.d("Cleandatabase", "Deleted " + loadedIntervals.size() + " intervalls");
				for (IFInterval interval : loadedIntervals) {
					interval.setDeleted(true);
				}
				// set deleted
				insert(loadedIntervals);
				database.setTransactionSuccessful();
			} finally {
				database.endTransaction();
			}
			result = true;
		}
		// True only when at least one interval was found and flagged.
		return result;
	}

}
