/*
 * Converts active-app tracking rows between the database and IFTrackedDataActiveApp entities in
 * three ways: a positioned cursor row into a new entity, an entity into ContentValues keyed by the
 * column constants, and an entity into the parameters of a prepared insert. Each row points to an
 * interval through interval_id, which getForeignKey reports.
 */
package de.obmenix.ifak.persistence.ormmapper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import de.obmenix.ifak.model.IFTrackedDataActiveApp;

/**
 * The row mapper for the database table active app.
 */
public class IFActiveAppRowMapper implements IFRowMapperInterface<IFTrackedDataActiveApp> {

    public static final String COLUMN_ID = "id";
    public static final String COLUMN_INTERVAL_ID = "interval_id";
    public static final String COLUMN_TIME = "time";
    public static final String COLUMN_ACTIVE_APP = "active_app";
    public static final String COLUMN_SURVEYIDS = "surveyids";

    /**
     * Reads each column by name, so the cursor must already be on a row and its projection must
     * contain all five columns.
     */
    @Override
    public IFTrackedDataActiveApp createNewEntityFrom(Cursor cursor) {
        final IFTrackedDataActiveApp entity = new IFTrackedDataActiveApp();
        entity.setId(cursor.getLong(cursor.getColumnIndex(COLUMN_ID)));
        entity.setInterval(cursor.getString(cursor.getColumnIndex(COLUMN_INTERVAL_ID)));
        entity.setTime(cursor.getLong(cursor.getColumnIndex(COLUMN_TIME)));
        entity.setActiveApp(cursor.getString(cursor.getColumnIndex(COLUMN_ACTIVE_APP)));
        entity.setSurveyids(cursor.getString(cursor.getColumnIndex(COLUMN_SURVEYIDS)));
        return entity;
    }

    @Override
    public ContentValues createNewContentValuesFrom(final IFTrackedDataActiveApp entity) {
        ContentValues values = new ContentValues();
        // The id is written here, whereas the prepared insert never binds it.
        values.put(COLUMN_ID, entity.getId());
        values.put(COLUMN_INTERVAL_ID, entity.getInterval());
        values.put(COLUMN_TIME, entity.getTime());
        values.put(COLUMN_ACTIVE_APP, entity.getActiveApp());
        values.put(COLUMN_SURVEYIDS, entity.getSurveyids());
        return values;
    }

    /**
     * Binds placeholders 2 to 5 in the order interval, time, active app, survey ids and leaves
     * placeholder 1 unbound, so SQLite gets NULL there; the insert's column list must follow this
     * order. bindString throws IllegalArgumentException on null, so the three string fields must
     * be set.
     */
    @Override
    public void bindDataToStatement(final IFTrackedDataActiveApp entity, SQLiteStatement insertStatement) {
        //bindlong starts at idx 1 ! no idea why
        insertStatement.bindString(2, entity.getInterval());
        insertStatement.bindLong(3, entity.getTime());
        insertStatement.bindString(4, entity.getActiveApp());
        insertStatement.bindString(5, entity.getSurveyids());
    }

    @Override
    public String getForeignKey() {
        return COLUMN_INTERVAL_ID;
    }

    @Override
    public String getPrimaryKey() {
        return COLUMN_ID;
    }
}
