/*
 * Maps GPS samples between cursor rows, ContentValues and a prepared insert for IFTrackedDataGPS.
 * Each sample carries time, latitude, longitude, accuracy, whether GPS was enabled and receiving,
 * and survey ids. It belongs to an interval through interval_id, which getForeignKey returns and
 * which is kept as a string to match the interval table's uuid key. Both status flags are written
 * as 1 or 0 on every write path and read back as true only for 1.
 */
package de.obmenix.ifak.persistence.ormmapper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import de.obmenix.ifak.model.IFTrackedDataGPS;

/**
 * The row mapper for the database table gps.
 */
public class IFGpsRowMapper implements IFRowMapperInterface<IFTrackedDataGPS> {

    public static final String COLUMN_ID = "id";
    public static final String COLUMN_INTERVAL_ID = "interval_id";
    public static final String COLUMN_TIME = "time";
    public static final String COLUMN_LATITUDE = "lat";
    public static final String COLUMN_LONGITUDE = "lon";
    public static final String COLUMN_ENABLED = "gps_enabled";
    public static final String COLUMN_RECEIVED = "gps_receiving";
    public static final String COLUMN_ACCURACY = "accuracy";
    public static final String COLUMN_SURVEYIDS = "surveyids";

    @Override
    public IFTrackedDataGPS createNewEntityFrom(Cursor cursor) {
        final IFTrackedDataGPS entity = new IFTrackedDataGPS();
        entity.setId(cursor.getLong(cursor.getColumnIndex(COLUMN_ID)));
        entity.setInterval(cursor.getString(cursor.getColumnIndex(COLUMN_INTERVAL_ID)));
        entity.setTime((cursor.getLong(cursor.getColumnIndex(COLUMN_TIME))));
        // Latitude, longitude and accuracy are read as doubles, with no narrowing to float.
        entity.setLat(cursor.getDouble(cursor.getColumnIndex(COLUMN_LATITUDE)));
        entity.setLon(cursor.getDouble(cursor.getColumnIndex(COLUMN_LONGITUDE)));
        // A flag reads as true only when the stored value is 1; 0 or any other value gives false.
        entity.setGpsEnabled(cursor.getInt(cursor.getColumnIndex(COLUMN_ENABLED)) == 1);
        entity.setGpsReceiving(cursor.getInt(cursor.getColumnIndex(COLUMN_RECEIVED)) == 1);
        entity.setAccuracy(cursor.getDouble(cursor.getColumnIndex(COLUMN_ACCURACY)));
        entity.setSurveyids(cursor.getString(cursor.getColumnIndex(COLUMN_SURVEYIDS)));
        return entity;
    }

    @Override
    public ContentValues createNewContentValuesFrom(final IFTrackedDataGPS entity) {
        final ContentValues values = new ContentValues();
        values.put(COLUMN_ID, entity.getId());
        values.put(COLUMN_INTERVAL_ID, entity.getInterval());
        values.put(COLUMN_TIME, entity.getTime());
        values.put(COLUMN_LATITUDE, entity.getLat());
        values.put(COLUMN_LONGITUDE, entity.getLon());
        // Boolean objects put into ContentValues reach SQLite as 1 or 0.
        values.put(COLUMN_ENABLED, entity.isGpsEnabled());
        values.put(COLUMN_RECEIVED, entity.isGpsReceiving());
        values.put(COLUMN_ACCURACY, entity.getAccuracy());
        values.put(COLUMN_SURVEYIDS, entity.getSurveyids());
        return values;
    }

    /**
     * Binds placeholders 2 to 9 in column order, from interval to survey ids, and leaves
     * placeholder 1 unbound, so SQLite receives NULL there. The insert's column list must match
     * this order. Interval and survey ids must be non-null, because bindString throws
     * IllegalArgumentException on null.
     */
    @Override
    public void bindDataToStatement(final IFTrackedDataGPS entity, SQLiteStatement insertStatement) {
        //bindlong starts at idx 1 ! no idea why
        insertStatement.bindString(2, entity.getInterval());
        insertStatement.bindLong(3, entity.getTime());
        insertStatement.bindDouble(4, entity.getLat());
        insertStatement.bindDouble(5, entity.getLon());
        insertStatement.bindLong(6, entity.isGpsEnabled() ? 1 : 0);
        insertStatement.bindLong(7, entity.isGpsReceiving() ? 1 : 0);
        insertStatement.bindDouble(8, entity.getAccuracy());
        insertStatement.bindString(9, entity.getSurveyids());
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
