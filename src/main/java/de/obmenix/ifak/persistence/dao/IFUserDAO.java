/*
 * Looks up, inserts and deletes rows of the two-column user table through the shared DAO, by
 * numeric user ID or by username.
 */
package de.obmenix.ifak.persistence.dao;

import android.database.sqlite.SQLiteDatabase;

import de.obmenix.ifak.model.IFUser;
import de.obmenix.ifak.persistence.ormmapper.IFUserRowMapper;

public class IFUserDAO extends IFDAOAbstract<IFUser> {

	public IFUserDAO(SQLiteDatabase database) {
		super(database, database.compileStatement("INSERT INTO user VALUES (?,?)"), new IFUserRowMapper(), "user");
	}

	public IFUser getUser(int userid) throws Exception {
		return loadEntity("userid = " + userid);
	}

	public IFUser getUser(String username) throws Exception {
		// quotes are doubled so the name stays a single SQL string literal
		return loadEntity("username = '" + String.valueOf(username).replace("'", "''") + "'");
	}

	public void deleteUser(String username) throws Exception {
		// The name goes in as a bound argument; String.valueOf turns a null name into the text
		// "null", as it does in the lookup by name.
		delete("username = ?", new String[] { String.valueOf(username) });
	}

	public void deleteAllUser() throws Exception {
		delete(null, null);
	}

}
