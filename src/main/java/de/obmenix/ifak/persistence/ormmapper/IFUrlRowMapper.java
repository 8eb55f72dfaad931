package de.obmenix.ifak.persistence.ormmapper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import de.obmenix.ifak.model.IFTrackedDataUrl;

/**
 * The row mapper for the database table url.
 */
public class IFUrlRowMapper implements IFRowMapperInterface<IFTrackedDataUrl> {

    public static final String COLUMN_ID = "id";
    public static final String COLUMN_INTERVAL_ID = "interval_id";
    public static final String COLUMN_TIME = "time";
    public static final String COLUMN_URL = "url";
    public static final String COLUMN_SURVEYIDS = "surveyids";

    @Override
    public IFTrackedDataUrl createNewEntityFrom(Cursor cursor) {
        final IFTrackedDataUrl entity = new IFTrackedDataUrl();
        entity.setId(cursor.getLong(cursor.getColumnIndex(COLUMN_ID)));
        entity.setInterval(cursor.getString(cursor.getColumnIndex(COLUMN_INTERVAL_ID)));
        entity.setTime(cursor.getLong(cursor.getColumnIndex(COLUMN_TIME)));
        entity.setUrl(cursor.getString(cursor.getColumnIndex(COLUMN_URL)));
        entity.setSurveyids(cursor.getString(cursor.getColumnIndex(COLUMN_SURVEYIDS)));
        return entity;
    }

    @Override
    public ContentValues createNewContentValuesFrom(final IFTrackedDataUrl entity) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_ID, entity.getId());
        values.put(COLUMN_INTERVAL_ID, entity.getInterval());
        values.put(COLUMN_TIME, entity.getTime());
        values.put(COLUMN_URL, entity.getUrl());
        values.put(COLUMN_SURVEYIDS, entity.getSurveyids());
        return values;
    }

    /**
     * Slot 1 is left for the id. The insert must then list interval_id, time, url and surveyids in
     * that order.
     */
    @Override
    public void bindDataToStatement(final IFTrackedDataUrl entity, SQLiteStatement insertStatement) {
        insertStatement.bindString(2, entity.getInterval());
        insertStatement.bindLong(3, entity.getTime());
        insertStatement.bindString(4, entity.getUrl());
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
