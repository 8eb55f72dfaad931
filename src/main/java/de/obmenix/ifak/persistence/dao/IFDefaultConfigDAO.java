/*
 * Stores a user's default configuration in two tables: the shared settings go in common_config,
 * and a default_config row points at them by common_config_id. Writes run in one transaction so
 * both rows change together, and each insert, update or delete then notifies the config-changed
 * listener built from the context with the DEFAULT_CONFIGURATION type. Reads join the two tables,
 * and the default-config row mapper builds one entity from the combined row. Looking up a user
 * with no stored configuration inserts a fresh one, so that lookup can write.
 */
package de.obmenix.ifak.persistence.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.obmenix.ifak.listener.IFOnConfigChangedImpl;
import de.obmenix.ifak.listener.IFOnConfigChangedListener;
import de.obmenix.ifak.model.IFDefaultConfig;
import de.obmenix.ifak.persistence.ormmapper.IFCommonConfigRowMapper;
import de.obmenix.ifak.persistence.ormmapper.IFDefaultConfigRowMapper;

public class IFDefaultConfigDAO extends IFDAOAbstract<IFDefaultConfig> {
	private IFDefaultConfigRowMapper defaultConfigRowMapper;
	private IFCommonConfigRowMapper commonConfigRowMapper;
	private SQLiteStatement insertDefaultConfigStatement;
	private SQLiteStatement insertCommonConfigStatement;
	private SQLiteDatabase database;

	public IFDefaultConfigDAO(Context context, SQLiteDatabase database) throws Exception {
		// No shared insert statement or mapper goes to the base class, because an insert here
		// needs the two statements and two mappers held in the fields.
		super(database, null, null, "default_config", new IFOnConfigChangedImpl(context));
		this.database = database;
		this.commonConfigRowMapper = new IFCommonConfigRowMapper();
		this.defaultConfigRowMapper = new IFDefaultConfigRowMapper();
		// Compiled once and reused; each insert rebinds every placeholder through the row mappers.
		this.insertDefaultConfigStatement = database.compileStatement("INSERT INTO default_config VALUES (?,?)");
		this.insertCommonConfigStatement = database.compileStatement("INSERT INTO common_config VALUES (?,?,?,?,?,?,?,?,?,?,?,?)");
	}

	@Override
	public long insert(IFDefaultConfig defaultConfig) throws Exception{
		long result;
		database.beginTransaction();
		try {
			// The common_config row goes first because its generated row ID must be copied into
			// the entity before the default_config row, which stores that ID, is bound.
			commonConfigRowMapper.bindDataToStatement(defaultConfig, insertCommonConfigStatement);
			long commonConfigID = insertCommonConfigStatement.executeInsert();
			defaultConfig.setCommonConfigID(commonConfigID);
			defaultConfigRowMapper.bindDataToStatement(defaultConfig, insertDefaultConfigStatement);
			result = insertDefaultConfigStatement.executeInsert();
			// Without this mark, endTransaction rolls back both inserts, so a failure in the
			// second insert leaves no lone common_config row.
			database.setTransactionSuccessful();
		} catch (Exception e) {
			throw e;
		} finally {
			database.endTransaction();
		}
		// Reached only when nothing in the transaction threw, so listeners hear of the insert
		// after the commit.
		notifyConfigInsert(IFOnConfigChangedListener.ConfigurationType.DEFAULT_CONFIGURATION);
		return result;
	}

	public IFDefaultConfig loadDefaultConfiguration(long defaultConfigID) throws Exception{
		IFDefaultConfig defaultConfig = null;
		Cursor cursor = null;
		try {
			String query = "SELECT * FROM common_config as CC,default_config as DC WHERE DC.default_config_id = "
			               + defaultConfigID + " AND CC.common_config_id = DC.common_config_id";
			cursor = database.rawQuery(query, null);
			// Only the first joined row is mapped; with no match the method returns null.
			if (cursor.moveToNext()) {
				defaultConfig = defaultConfigRowMapper.createNewEntityFrom(cursor);
			}
		} catch (Exception e) {
			throw e;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return defaultConfig;
	}

	public IFDefaultConfig loadDefaultConfigurationForUser(long userID) throws Exception{
		IFDefaultConfig defaultConfig = null;
		Cursor cursor = null;
		try {
			String query = "SELECT * FROM common_config as CC,default_config as DC WHERE CC.user_id = " + userID
			               + " AND CC.common_config_id = DC.common_config_id";
			cursor = database.rawQuery(query, null);
			// Same first-row rule as above, but matched by the user ID stored in common_config.
			if (cursor.moveToNext()) {
				defaultConfig = defaultConfigRowMapper.createNewEntityFrom(cursor);
			} else {
				// With nothing stored for the user, a blank configuration is inserted so the
				// caller still gets an entity; insert fills in its common_config ID and fires an
				// insert notification.
				defaultConfig = new IFDefaultConfig();
				defaultConfig.setUserid(userID);
				long defaultConfigID = insert(defaultConfig);
				// insert returns the default_config row ID, which becomes this entity's
				// default-config ID.
				defaultConfig.setDefaultConfigID(defaultConfigID);
			}
		} catch (Exception e) {
			throw e;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return defaultConfig;
	}

	public void update(IFDefaultConfig defaultConfiguration) throws Exception {
		database.beginTransaction();
		try {
			String whereClause = "common_config_id = ?";
			// Both updates share the transaction, so either both tables take the new values or
			// neither does; each is keyed by an ID already set on the entity.
			ContentValues values = commonConfigRowMapper.createNewContentValuesFrom(defaultConfiguration);
			database.update("common_config", values, whereClause, new String[] { defaultConfiguration.getCommonConfigID()
			                                                                     + "" });
			whereClause = "default_config_id = ?";
			values = defaultConfigRowMapper.createNewContentValuesFrom(defaultConfiguration);
			database.update("default_config", values, whereClause, new String[] { defaultConfiguration.getDefaultConfigID()
			                                                                      + "" });
			database.setTransactionSuccessful();
		} catch (Exception e) {
			throw e;
		} finally {
			database.endTransaction();
		}
		notifyConfigUpdate(IFOnConfigChangedListener.ConfigurationType.DEFAULT_CONFIGURATION);
	}

	public void delete(long userID) throws Exception {
		String whereClause = "user_id = ?";
		// Matches by user_id in common_config, and listeners are notified whether or not any row
		// was removed.
		database.delete("common_config", whereClause, new String[] { userID + "" });
		notifyConfigDelete(IFOnConfigChangedListener.ConfigurationType.DEFAULT_CONFIGURATION);
	}
}
