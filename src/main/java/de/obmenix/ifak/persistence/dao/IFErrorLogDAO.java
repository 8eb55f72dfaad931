/*
 * Keeps a bounded error log in the errorlog table on top of the generic DAO, trimming rows before
 * an insert and reading entries back joined with the user table to carry the username.
 */
package de.obmenix.ifak.persistence.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import de.obmenix.ifak.model.IFErrorLog;
import de.obmenix.ifak.persistence.ormmapper.IFErrorLogRowMapper;

import java.util.ArrayList;
import java.util.List;

public class IFErrorLogDAO extends IFDAOAbstract<IFErrorLog> {

	private SQLiteDatabase database;
	public final static int MAXIMUM_AMOUNT_OF_LOG_ENTRIES = 100;
	public final static int NUMBER_OF_DELETING_ENTRIES = 100;

	public IFErrorLogDAO(SQLiteDatabase database) {
		super(database, database.compileStatement("INSERT INTO errorlog VALUES (?,?,?,?,?,?,?,?)"), new IFErrorLogRowMapper(), "errorlog");
		this.database = database;
		this.rowMapper = new IFErrorLogRowMapper();
	}

	@Override
	public long insert(IFErrorLog entity) throws Exception {
		// Example with both limits at 100: once 100 rows exist, the 100 lowest ids are removed,
		// which is every row, before the new entry is written.
		if (super.countEntries() >= MAXIMUM_AMOUNT_OF_LOG_ENTRIES) {
			deleteLastLogEntries(NUMBER_OF_DELETING_ENTRIES);
		}
		return super.insert(entity);
	}

	private void deleteLastLogEntries(int numberOfEntries) throws Exception {
		// Ascending id order picks the rows with the smallest ids; the count goes in as a bound
		// argument.
		String whereClause = "id IN (SELECT id FROM errorlog ORDER BY id ASC LIMIT ?)";
		String[] whereArgs = new String[] { String.valueOf(numberOfEntries) };
		super.delete(whereClause, whereArgs);
	}

	public List<IFErrorLog> loadEntities() throws Exception{
		List<IFErrorLog> errorLogList = new ArrayList<IFErrorLog>();
		// The inner join drops any log entry whose userid has no row in user; the column order is
		// the one the row mapper reads.
		String query = "SELECT E.id, E.error_type, E.error_message, E.error_class, E.loglevel, E.stacktrace, E.timestamp, E.userid, US.username " +
				"FROM errorlog as E, user as US " +
				"WHERE E.userid = US.userid";
		Cursor cursor = database.rawQuery(query, null);
		try {
			while (cursor.moveToNext()) {
				IFErrorLog errorLog = rowMapper.createNewEntityFrom(cursor);
				errorLogList.add(errorLog);
			}
		} finally {
			cursor.close();
		}
		return errorLogList;
	}

	public void deleteAll() throws Exception {
		super.delete(null, null);
	}
}
