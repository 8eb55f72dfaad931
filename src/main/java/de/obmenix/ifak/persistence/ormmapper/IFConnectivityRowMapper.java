/*
 * Converts connectivity tracking rows between the database and IFTrackedDataConnectivity entities:
 * a positioned cursor row becomes a new entity, an entity becomes ContentValues, or its fields
 * fill a prepared insert. Rows point to an interval through interval_id, which is kept as a string
 * so it matches the interval table's uuid key.
 */
package de.obmenix.ifak.persistence.ormmapper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import de.obmenix.ifak.model.IFTrackedDataConnectivity;

/**
 * The row mapper for the database table connectivity.
 */
public class IFConnectivityRowMapper implements IFRowMapperInterface<IFTrackedDataConnectivity> {

    public static final String COLUMN_ID = "id";
    public static final String COLUMN_INTERVAL_ID = "interval_id";
    public static final String COLUMN_TIME = "time";
    public static final String COLUMN_CONNECTIVITY = "connectivity";
    public static final String COLUMN_SURVEYIDS = "surveyids";

    /**
     * Reads each column by name, so the cursor must be on a row and its projection must contain
     * all five columns.
     */
    @Override
    public IFTrackedDataConnectivity createNewEntityFrom(Cursor cursor) {
        final IFTrackedDataConnectivity entity = new IFTrackedDataConnectivity();
        entity.setId(cursor.getLong(cursor.getColumnIndex(COLUMN_ID)));
        entity.setInterval(cursor.getString(cursor.getColumnIndex(COLUMN_INTERVAL_ID)));
        entity.setTime(cursor.getLong(cursor.getColumnIndex(COLUMN_TIME)));
        entity.setConnectivity(cursor.getString(cursor.getColumnIndex(COLUMN_CONNECTIVITY)));
        entity.setSurveyids(cursor.getString(cursor.getColumnIndex(COLUMN_SURVEYIDS)));
        return entity;
    }

    @Override
    public ContentValues createNewContentValuesFrom(final IFTrackedDataConnectivity entity) {
        ContentValues values = new ContentValues();
        // The id goes into these values but is never bound by bindDataToStatement.
        values.put(COLUMN_ID, entity.getId());
        values.put(COLUMN_INTERVAL_ID, entity.getInterval());
        values.put(COLUMN_TIME, entity.getTime());
        values.put(COLUMN_CONNECTIVITY, entity.getConnectivity());
        values.put(COLUMN_SURVEYIDS, entity.getSurveyids());
        return values;
    }

    /**
     * Binds placeholders 2 to 5 in the order interval, time, connectivity, survey ids and leaves
     * placeholder 1 unbound, so SQLite gets NULL there. The insert's column list must follow this
     * order. bindString throws IllegalArgumentException on null, so the three string fields must
     * be set.
     */
    @Override
    public void bindDataToStatement(final IFTrackedDataConnectivity entity, SQLiteStatement insertStatement) {
        //bindlong starts at idx 1 ! no idea why
        insertStatement.bindString(2, entity.getInterval());
        insertStatement.bindLong(3, entity.getTime());
        insertStatement.bindString(4, entity.getConnectivity());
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
