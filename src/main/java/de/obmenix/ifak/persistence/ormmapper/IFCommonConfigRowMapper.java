/*
 * Maps the common configuration table, which holds the user id, the upload and trace intervals,
 * the local storage limits and the per-source tracking switches. Reading works only through the
 * two-argument createNewEntityFrom, which fills an entity the caller supplies; the one-argument
 * form throws. This lets IFDefaultConfigRowMapper set its own ids first and then hand the same
 * entity and cursor over. Writing goes through ContentValues, which include common_config_id, or
 * through a prepared insert that binds placeholders 2 to 12. Every tracking switch is stored as 1
 * or 0 and read back as true only for 1.
 */
package de.obmenix.ifak.persistence.ormmapper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import de.obmenix.ifak.model.IFCommonConfig;

/**
 * The row mapper for the database table common config.
 */
public class IFCommonConfigRowMapper implements IFRowMapperInterface<IFCommonConfig> {

    public static final String COLUMN_ID = "common_config_id";
    public static final String COLUMN_USER_ID = "user_id";
    public static final String COLUMN_UPLOAD_INTERVAL = "upload_interval";
    public static final String COLUMN_MAXIMUM_LOCAL_STORAGE_IN_BYTES = "maximum_local_storage_in_bytes";
    public static final String COLUMN_MAXIMUM_LOCAL_STORAGE_IN_PERCENT = "maximum_local_storage_in_percent";
    public static final String COLUMN_TRACE_INTERVAL = "trace_interval";
    public static final String COLUMN_SEND_ONLY_WITH_WIFI = "send_only_with_wifi_enabled";
    public static final String COLUMN_GPS_TRACKING_ENABLED = "gps_tracking_enabled";
    public static final String COLUMN_URL_TRACKING_ENABLED = "url_tracking_enabled";
    public static final String COLUMN_CONNECTIVITY_TRACKING_ENABLED = "connectivity_tracking_enabled";
    public static final String COLUMN_ACTIVE_APP_TRACKING_ENABLED = "active_app_tracking_enabled";
    public static final String COLUMN_TRAFFIC_TRACKING_ENABLED = "traffic_tracking_enabled";

    /**
     * Updates an existing config entity by a cursor from the database
     * @param cursor the cursor to read the config from
     * @param configEntity the entity to update
     * @return the updated entity
     */
    public IFCommonConfig createNewEntityFrom(Cursor cursor, IFCommonConfig configEntity) {
        // common_config_id is never read here, so the entity keeps whatever id it already had;
        // IFDefaultConfigRowMapper sets it before it delegates.
        configEntity.setUserid(cursor.getLong(cursor.getColumnIndex(COLUMN_USER_ID)));
        configEntity.setUploadInterval(cursor.getLong(cursor.getColumnIndex(COLUMN_UPLOAD_INTERVAL)));
        configEntity.setMaximumLocalStorageInBytes(cursor.getLong(cursor.getColumnIndex(COLUMN_MAXIMUM_LOCAL_STORAGE_IN_BYTES)));
        // Read with getFloat, so the value has only float precision; a stored 0.1 comes back as
        // 0.1f.
        configEntity.setMaximumLocalStorageInPercent(cursor.getFloat(cursor.getColumnIndex(COLUMN_MAXIMUM_LOCAL_STORAGE_IN_PERCENT)));
        configEntity.setTraceInterval(cursor.getLong(cursor.getColumnIndex(COLUMN_TRACE_INTERVAL)));
        // A flag counts as enabled only when the stored value is exactly 1, so 0 or any other
        // number such as 2 reads as false. The wifi flag is read with getInt and the others with
        // getLong, which gives the same result for 0 and 1.
        configEntity.setOnlySendDataWithWifiEnabled(cursor.getInt(cursor.getColumnIndex(COLUMN_SEND_ONLY_WITH_WIFI)) == 1);
        configEntity.setGpsTrackingEnabled(cursor.getLong(cursor.getColumnIndex(COLUMN_GPS_TRACKING_ENABLED)) == 1);
        configEntity.setUrlTrackingEnabled(cursor.getLong(cursor.getColumnIndex(COLUMN_URL_TRACKING_ENABLED)) == 1);
        configEntity.setConnectivityTrackingEnabled(cursor.getLong(cursor.getColumnIndex(COLUMN_CONNECTIVITY_TRACKING_ENABLED)) == 1);
        configEntity.setActiveAppTrackingEnabled(cursor.getLong(cursor.getColumnIndex(COLUMN_ACTIVE_APP_TRACKING_ENABLED)) == 1);
        configEntity.setTrafficTrackingEnabled(cursor.getLong(cursor.getColumnIndex(COLUMN_TRAFFIC_TRACKING_ENABLED)) == 1);
        return configEntity;
    }

    /**
     * Always throws UnsupportedOperationException, so config rows must be read through the
     * two-argument overload into an existing entity.
     */
    @Override
    public IFCommonConfig createNewEntityFrom(Cursor cursor) {
        throw new UnsupportedOperationException("cannot map cursor to commonconfig");
    }

    @Override
    public ContentValues createNewContentValuesFrom(final IFCommonConfig entity) {
        final ContentValues values = new ContentValues();
        // The id is included here, unlike in the prepared insert.
        values.put(COLUMN_ID, entity.getCommonConfigID());
        values.put(COLUMN_USER_ID, entity.getUserid());
        values.put(COLUMN_UPLOAD_INTERVAL, entity.getUploadInterval());
        values.put(COLUMN_MAXIMUM_LOCAL_STORAGE_IN_BYTES, entity.getMaximumLocalStorageInBytes());
        values.put(COLUMN_MAXIMUM_LOCAL_STORAGE_IN_PERCENT, entity.getMaximumLocalStorageInPercent());
        values.put(COLUMN_TRACE_INTERVAL, entity.getTraceInterval());
        // Boolean values put into ContentValues reach SQLite as 1 or 0, which matches the == 1
        // test used when reading.
        values.put(COLUMN_SEND_ONLY_WITH_WIFI, entity.isOnlySendDataWithWifiEnabled());
        values.put(COLUMN_GPS_TRACKING_ENABLED, entity.isGpsTrackingEnabled());
        values.put(COLUMN_URL_TRACKING_ENABLED, entity.isUrlTrackingEnabled());
        values.put(COLUMN_CONNECTIVITY_TRACKING_ENABLED, entity.isConnectivityTrackingEnabled());
        values.put(COLUMN_ACTIVE_APP_TRACKING_ENABLED, entity.isActiveAppTrackingEnabled());
        values.put(COLUMN_TRAFFIC_TRACKING_ENABLED, entity.isTrafficTrackingEnabled());
        return values;
    }

    /**
     * Binds placeholders 2 to 12 in the order of the column constants, from user id to traffic
     * tracking, and leaves placeholder 1 unbound so SQLite receives NULL for it. The insert's
     * column list must keep this order. Booleans are turned into 1 or 0 explicitly.
     */
    @Override
    public void bindDataToStatement(final IFCommonConfig entity, SQLiteStatement insertStatement) {
        //bindlong starts at idx 1 ! no idea why
        insertStatement.bindLong(2, entity.getUserid());
        insertStatement.bindLong(3, entity.getUploadInterval());
        insertStatement.bindLong(4, entity.getMaximumLocalStorageInBytes());
        // The percentage is the only floating-point parameter, so it is the only one bound with
        // bindDouble.
        insertStatement.bindDouble(5, entity.getMaximumLocalStorageInPercent());
        insertStatement.bindLong(6, entity.getTraceInterval());
        insertStatement.bindLong(7, entity.isOnlySendDataWithWifiEnabled() ? 1 : 0);
        insertStatement.bindLong(8, entity.isGpsTrackingEnabled() ? 1 : 0);
        insertStatement.bindLong(9, entity.isUrlTrackingEnabled() ? 1 : 0);
        insertStatement.bindLong(10, entity.isConnectivityTrackingEnabled() ? 1 : 0);
        insertStatement.bindLong(11, entity.isActiveAppTrackingEnabled() ? 1 : 0);
        insertStatement.bindLong(12, entity.isTrafficTrackingEnabled() ? 1 : 0);
    }

    /**
     * Always throws UnsupportedOperationException, so callers must not ask this mapper for a
     * foreign key.
     */
    @Override
    public String getForeignKey() {
        throw new UnsupportedOperationException("table interval has no foreign key");
    }

    @Override
    public String getPrimaryKey() {
        return COLUMN_ID;
    }
}
