package de.obmenix.ifak.persistence.ormmapper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import de.obmenix.ifak.model.IFTrackedDataTraffic;

/**
 * The row mapper for the database table traffic.
 */
public class IFTrafficRowMapper implements IFRowMapperInterface<IFTrackedDataTraffic> {

    public static final String COLUMN_ID = "id";
    public static final String COLUMN_INTERVAL_ID = "interval_id";
    public static final String COLUMN_TIME = "time";
    public static final String COLUMN_BYTES_RECEIVED = "bytes_received";
    public static final String COLUMN_BYTES_TRANSMITTED = "bytes_transmitted";
    public static final String COLUMN_SURVEYIDS = "surveyids";

    @Override
    public IFTrackedDataTraffic createNewEntityFrom(Cursor cursor) {
        final IFTrackedDataTraffic entity = new IFTrackedDataTraffic();
        entity.setId(cursor.getLong(cursor.getColumnIndex(COLUMN_ID)));
        entity.setInterval(cursor.getString(cursor.getColumnIndex(COLUMN_INTERVAL_ID)));
        entity.setTime(cursor.getLong(cursor.getColumnIndex(COLUMN_TIME)));
        entity.setBytesReceived(cursor.getLong(cursor.getColumnIndex(COLUMN_BYTES_RECEIVED)));
        entity.setBytesTransmitted(cursor.getLong(cursor.getColumnIndex(COLUMN_BYTES_TRANSMITTED)));
        entity.setSurveyids(cursor.getString(cursor.getColumnIndex(COLUMN_SURVEYIDS)));
        return entity;
    }

    @Override
    public ContentValues createNewContentValuesFrom(final IFTrackedDataTraffic entity) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_ID, entity.getId());
        values.put(COLUMN_INTERVAL_ID, entity.getInterval());
        values.put(COLUMN_TIME, entity.getTime());
        values.put(COLUMN_BYTES_RECEIVED, entity.getBytesReceived());
        values.put(COLUMN_BYTES_TRANSMITTED, entity.getBytesTransmitted());
        values.put(COLUMN_SURVEYIDS, entity.getSurveyids());
        return values;
    }

    /**
     * Slot 1 is left for the id. The insert must then list interval_id, time, bytes_received,
     * bytes_transmitted and surveyids in that order.
     */
    @Override
    public void bindDataToStatement(final IFTrackedDataTraffic entity, SQLiteStatement insertStatement) {
        insertStatement.bindString(2, entity.getInterval());
        insertStatement.bindLong(3, entity.getTime());
        insertStatement.bindLong(4, entity.getBytesReceived());
        insertStatement.bindLong(5, entity.getBytesTransmitted());
        insertStatement.bindString(6, entity.getSurveyids());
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
