/*
 * Maps interval rows, keyed by a string uuid, to and from IFInterval entities. The tracking tables
 * refer to these rows through an interval_id column that they read as a string. The deleted flag
 * is stored as 1 or 0 and read back as true only for 1. Username is read from the cursor, but
 * neither ContentValues nor the prepared insert writes it.
 */
package de.obmenix.ifak.persistence.ormmapper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import de.obmenix.ifak.model.IFInterval;

/**
 * The row mapper for the database table interval.
 */
public class IFIntervalRowMapper implements IFRowMapperInterface<IFInterval> {

    public static final String COLUMN_ID = "uuid";
    public static final String COLUMN_INTERVAL = "interval";
    public static final String COLUMN_TIME = "time";
    public static final String COLUMN_USERID = "userid";
    public static final String COLUMN_DELETED = "deleted";
    public static final String COLUMN_USERNAME = "username";

    @Override
    public IFInterval createNewEntityFrom(Cursor cursor) {
        final IFInterval entity = new IFInterval();
        entity.setUuid(cursor.getString(cursor.getColumnIndex(COLUMN_ID)));
        entity.setInterval(cursor.getLong(cursor.getColumnIndex(COLUMN_INTERVAL)));
        entity.setTime((cursor.getLong(cursor.getColumnIndex(COLUMN_TIME))));
        entity.setUserid((cursor.getLong(cursor.getColumnIndex(COLUMN_USERID))));
        entity.setDeleted(cursor.getInt(cursor.getColumnIndex(COLUMN_DELETED)) == 1);
        entity.setUsername(cursor.getString(cursor.getColumnIndex(COLUMN_USERNAME)));
        return entity;
    }

    @Override
    public ContentValues createNewContentValuesFrom(final IFInterval entity) {
        final ContentValues values = new ContentValues();
        values.put(COLUMN_ID, entity.getUuid());
        values.put(COLUMN_INTERVAL, entity.getInterval());
        values.put(COLUMN_TIME, entity.getTime());
        values.put(COLUMN_USERID, entity.getUserid());
        values.put(COLUMN_DELETED, entity.isDeleted());
        return values;
    }

    /**
     * Unlike the other mappers, this one binds placeholder 1, because the uuid key comes from the
     * entity rather than the database. Placeholders 1 to 5 take uuid, interval, time, user id and
     * deleted as 1 or 0. The uuid must be non-null, because bindString throws
     * IllegalArgumentException on null.
     */
    @Override
    public void bindDataToStatement(final IFInterval entity, SQLiteStatement insertStatement) {
        //bindlong starts at idx 1 ! no idea why
        insertStatement.bindString(1, entity.getUuid());
        insertStatement.bindLong(2, entity.getInterval());
        insertStatement.bindLong(3, entity.getTime());
        insertStatement.bindLong(4, entity.getUserid());
        insertStatement.bindLong(5, entity.isDeleted() ? 1 : 0);
    }

    @Override
    public String getForeignKey() {
        throw new UnsupportedOperationException("table interval has no foreign key");
    }

    @Override
    public String getPrimaryKey() {
        return COLUMN_ID;
    }
}
