/*
 * Stores survey configurations like default ones: shared settings in common_config, survey fields
 * in survey_config linked by common_config_id. Inserts and updates run each pair of writes in one
 * transaction and then notify the config-changed listener with SURVEY_CONFIGURATION. Reads join
 * both tables to list a user's configurations, fetch one by survey_config_id, keep those active
 * now, or reduce start and stop timestamps to a next event time. Deletion removes the
 * common_config rows reached through the join.
 */
package de.obmenix.ifak.persistence.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.obmenix.ifak.listener.IFOnConfigChangedImpl;
import de.obmenix.ifak.listener.IFOnConfigChangedListener;
import de.obmenix.ifak.model.IFSurveyConfig;
import de.obmenix.ifak.persistence.ormmapper.IFCommonConfigRowMapper;
import de.obmenix.ifak.persistence.ormmapper.IFSurveyConfigRowMapper;

import java.util.ArrayList;
import java.util.List;

public class IFSurveyConfigDAO extends IFDAOAbstract<IFSurveyConfig> {
	private IFSurveyConfigRowMapper surveyConfigRowMapper;
	private IFCommonConfigRowMapper commonConfigRowMapper;
	private SQLiteStatement insertSurveyConfigStatement;
	private SQLiteStatement insertCommonConfigStatement;
	private SQLiteDatabase database;

	public IFSurveyConfigDAO(Context context, SQLiteDatabase database) throws Exception {
		// The two insert statements and mappers are kept here, since one insert spans two tables.
		super(database, null, null, "survey_config", new IFOnConfigChangedImpl(context));
		this.database = database;
		this.commonConfigRowMapper = new IFCommonConfigRowMapper();
		this.surveyConfigRowMapper = new IFSurveyConfigRowMapper();
		this.insertSurveyConfigStatement = database.compileStatement("INSERT INTO survey_config VALUES (?,?,?,?,?,?)");
		this.insertCommonConfigStatement = database.compileStatement("INSERT INTO common_config VALUES (?,?,?,?,?,?,?,?,?,?,?,?)");
	}

	@Override
	public long insert(IFSurveyConfig surveyConfig) throws Exception{
		long result;
		database.beginTransaction();
		try {
			// common_config is written first so its new row ID can be set on the entity before
			// survey_config, which stores it, is bound.
			commonConfigRowMapper.bindDataToStatement(surveyConfig, insertCommonConfigStatement);
			long commonConfigID = insertCommonConfigStatement.executeInsert();
			surveyConfig.setCommonConfigID(commonConfigID);
			surveyConfigRowMapper.bindDataToStatement(surveyConfig, insertSurveyConfigStatement);
			result = insertSurveyConfigStatement.executeInsert();
			// Without this mark both inserts roll back, so a failed survey_config insert leaves no
			// lone common_config row.
			database.setTransactionSuccessful();
		} catch (Exception e) {
			throw e;
		} finally {
			database.endTransaction();
		}
		notifyConfigInsert(IFOnConfigChangedListener.ConfigurationType.SURVEY_CONFIGURATION);
		return result;
	}

	public List<IFSurveyConfig> loadAllSurveyConfiguration(long userid) throws Exception{
		List<IFSurveyConfig> listOfSurveyConfig = new ArrayList<IFSurveyConfig>();
		Cursor cursor = null;
		try {
			String query = "SELECT * FROM common_config as CC,survey_config as SC WHERE CC.user_id = "
			               + userid
			               + " AND CC.common_config_id = SC.common_config_id";
			cursor = database.rawQuery(query, null);
			// Every joined row for the user becomes one entity; with none the list is empty.
			while (cursor.moveToNext()) {
				listOfSurveyConfig.add(surveyConfigRowMapper.createNewEntityFrom(cursor));
			}
		} catch (Exception e) {
			throw e;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return listOfSurveyConfig;
	}

	public IFSurveyConfig loadSurveyConfiguration(long surveyConfig_id) throws Exception{
		IFSurveyConfig surveyConfig = null;
		Cursor cursor = null;
		try {
			// The ID goes in quoted; only the first matching row is mapped, and null is returned
			// when none exists.
			String query = "SELECT * FROM common_config as CC,survey_config as SC WHERE SC.survey_config_id = '"
			               + surveyConfig_id + "'" + " AND CC.common_config_id = SC.common_config_id";
			cursor = database.rawQuery(query, null);
			if (cursor.moveToNext()) {
				surveyConfig = surveyConfigRowMapper.createNewEntityFrom(cursor);
			}
		} catch (Exception e) {
			throw e;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return surveyConfig;
	}

	public long loadNextSurveyEventTime(long userID) throws Exception{
		Cursor cursor = null;
		long nextEventTimeStamp = 0;
		try {
			// Each row gives the smaller of its start and stop timestamps, and min takes the
			// smallest over the user's rows, past or future. Example: rows (start 100, stop 200)
			// and (start 300, stop 250) give 100 and 250, so the result is 100.
			String query = "SELECT min(CASE WHEN start_timestamp < stop_timestamp THEN start_timestamp ELSE stop_timestamp END) FROM common_config as CC,survey_config as SC "
			               + "WHERE CC.user_id = "
			               + userID
			               + " AND CC.common_config_id = SC.common_config_id";
			cursor = database.rawQuery(query, null);
			// An aggregate yields one row even when nothing matches; its value is then NULL and is
			// read as 0.
			if (cursor.moveToNext()) {
				nextEventTimeStamp = cursor.getLong(0);
			}
		} catch (Exception e) {
			throw e;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return nextEventTimeStamp;
	}

	/**
	 * Takes each configuration's next event after now (its start, else its stop), then the
	 * minimum over all of the user's configurations. With none ahead, min() yields a single NULL
	 * row, read as 0.
	 */
	public long loadNextSurveyEventTimeAfter(long userID, long now) throws Exception{
		Cursor cursor = null;
		long nextEventTimeStamp = 0;
		try {
			// A row whose start and stop both lie at or before now gives NULL from the CASE, which
			// min skips. Example with now 150: (start 100, stop 200) gives 200, (start 300, stop
			// 400) gives 300, so the result is 200.
			String query = "SELECT min(CASE WHEN start_timestamp > ? THEN start_timestamp WHEN stop_timestamp > ? THEN stop_timestamp END) FROM common_config as CC,survey_config as SC "
			               + "WHERE CC.user_id = ? AND CC.common_config_id = SC.common_config_id";
			// Bound in placeholder order: now twice for the two CASE tests, then the user ID.
			cursor = database.rawQuery(query, new String[] { String.valueOf(now), String.valueOf(now), String.valueOf(userID) });
			if (cursor.moveToNext()) {
				nextEventTimeStamp = cursor.getLong(0);
			}
		} catch (Exception e) {
			throw e;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return nextEventTimeStamp;
	}

	public List<IFSurveyConfig> loadCurrentSurveyConfigurationsForUser(long userid) throws Exception{
		List<IFSurveyConfig> surveyConfigurationsList = new ArrayList<IFSurveyConfig>();
		Cursor cursor = null;
		try {
			// Active means started at or before the current time and stopping strictly after it;
			// each bound reads the clock on its own.
			String query = "SELECT * FROM common_config as CC,survey_config as SC WHERE CC.user_id = "
			               + userid
			               + " AND CC.common_config_id = SC.common_config_id AND SC.start_timestamp <= " + System.currentTimeMillis()
			               + " AND SC.stop_timestamp > " + System.currentTimeMillis();
			cursor = database.rawQuery(query, null);
			while (cursor.moveToNext()) {
				surveyConfigurationsList.add(surveyConfigRowMapper.createNewEntityFrom(cursor));
			}
		} catch (Exception e) {
			throw e;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return surveyConfigurationsList;
	}

	public void update(List<IFSurveyConfig> surveyConfigurations) throws Exception{
		// Each configuration gets its own transaction and notification, so a failure part way
		// leaves the earlier items updated.
		for (IFSurveyConfig surveyConfig : surveyConfigurations) {
			update(surveyConfig);
		}
	}

	public void update(IFSurveyConfig surveyConfig) throws Exception {
		database.beginTransaction();
		try {
			String whereClause = "common_config_id = ?";
			ContentValues values = commonConfigRowMapper.createNewContentValuesFrom(surveyConfig);
			// common_config is matched by the common-config ID and survey_config by the survey ID,
			// so both must be set on the entity.
			database.update("common_config", values, whereClause, new String[] { surveyConfig.getCommonConfigID() + "" });
			whereClause = "survey_config_id = ?";
			values = surveyConfigRowMapper.createNewContentValuesFrom(surveyConfig);
			database.update("survey_config", values, whereClause, new String[] { surveyConfig.getSurveyID() + "" });
			database.setTransactionSuccessful();
		} catch (Exception e) {
			throw e;
		} finally {
			database.endTransaction();
		}
		notifyConfigUpdate(IFOnConfigChangedListener.ConfigurationType.SURVEY_CONFIGURATION);
	}

	public void deleteBySurveyConfigID(long surveyConfig_id) throws Exception {
		// The subquery resolves the survey ID to its common_config_id, and the delete here touches
		// common_config; the notification fires whether or not a row matched.
		String whereClause = "common_config_id in (SELECT CC.common_config_id " + "FROM common_config as CC, survey_config as SC "
		                     + "WHERE CC.common_config_id = SC.common_config_id AND SC.survey_config_id = '" + surveyConfig_id + "')";
		database.delete("common_config", whereClause, null);
		notifyConfigDelete(IFOnConfigChangedListener.ConfigurationType.SURVEY_CONFIGURATION);
	}

	public void deleteByUserID(long user_id) throws Exception{
		// Loads first, then deletes one by one; each delete notifies and a final notification
		// follows, so three configurations give four notifications and none gives one.
		List<IFSurveyConfig> listOfSurveyConfigs = loadAllSurveyConfiguration(user_id);
		for (IFSurveyConfig surveyConfig : listOfSurveyConfigs) {
			deleteBySurveyConfigID(surveyConfig.getSurveyID());
		}
		notifyConfigDelete(IFOnConfigChangedListener.ConfigurationType.SURVEY_CONFIGURATION);
	}
}
