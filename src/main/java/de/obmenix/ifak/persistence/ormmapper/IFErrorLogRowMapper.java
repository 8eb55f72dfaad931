/*
 * Maps error log rows to and from IFErrorLog entities; each row holds an error type, message,
 * stack trace, error class, log level, timestamp, user id and username. The three paths cover
 * different columns. Reading takes all nine. ContentValues take seven, leaving out timestamp and
 * username. The prepared insert binds seven placeholders, 2 to 8, leaving out id and username.
 */
package de.obmenix.ifak.persistence.ormmapper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import de.obmenix.ifak.model.IFErrorLog;

/**
 * The row mapper for the database table error log.
 */
public class IFErrorLogRowMapper implements IFRowMapperInterface<IFErrorLog> {

    public static final String COLUMN_ID = "id";
    public static final String COLUMN_ERROR_TYPE = "error_type";
    public static final String COLUMN_ERROR_MESSAGE = "error_message";
    public static final String COLUMN_STACKTRACE = "stacktrace";
    public static final String COLUMN_ERROR_CLASS = "error_class";
    public static final String COLUMN_LOGLEVEL = "loglevel";
    public static final String COLUMN_TIMESTAMP = "timestamp";
    public static final String COLUMN_USERID = "userid";
    public static final String COLUMN_USERNAME = "username";

    @Override
    public IFErrorLog createNewEntityFrom(Cursor cursor) {
        final IFErrorLog entity = new IFErrorLog();
        entity.setId(cursor.getInt(cursor.getColumnIndex(COLUMN_ID)));
        entity.setErrorType(cursor.getString(cursor.getColumnIndex(COLUMN_ERROR_TYPE)));
        entity.setErrorMessage(cursor.getString(cursor.getColumnIndex(COLUMN_ERROR_MESSAGE)));
        entity.setStacktrace(cursor.getString(cursor.getColumnIndex(COLUMN_STACKTRACE)));
        entity.setErrorClass(cursor.getString(cursor.getColumnIndex(COLUMN_ERROR_CLASS)));
        entity.setLogLevel(cursor.getString(cursor.getColumnIndex(COLUMN_LOGLEVEL)));
        entity.setTimestamp((cursor.getLong(cursor.getColumnIndex(COLUMN_TIMESTAMP))));
        entity.setUserid(cursor.getLong(cursor.getColumnIndex(COLUMN_USERID)));
        entity.setUsername(cursor.getString(cursor.getColumnIndex(COLUMN_USERNAME)));
        return entity;
    }

    @Override
    public ContentValues createNewContentValuesFrom(final IFErrorLog entity) {
        // Timestamp and username are not put here, so a write that uses these values leaves both
        // columns out.
        ContentValues values = new ContentValues();
        values.put(COLUMN_ID, entity.getId());
        values.put(COLUMN_ERROR_TYPE, entity.getErrorType());
        values.put(COLUMN_ERROR_MESSAGE, entity.getErrorMessage());
        values.put(COLUMN_STACKTRACE, entity.getStacktrace());
        values.put(COLUMN_ERROR_CLASS, entity.getErrorClass());
        values.put(COLUMN_LOGLEVEL, entity.getLogLevel());
        values.put(COLUMN_USERID, entity.getUserid());
        return values;
    }

    /**
     * Binds type, message, stack trace, class, level, timestamp and user id to placeholders 2 to 8
     * and leaves placeholder 1 unbound, so SQLite gets NULL there. The five string fields must be
     * non-null, because bindString throws IllegalArgumentException on null.
     */
    @Override
    public void bindDataToStatement(final IFErrorLog entity, SQLiteStatement insertStatement) {
        //bindlong starts at idx 1 ! no idea why
        insertStatement.bindString(2, entity.getErrorType());
        insertStatement.bindString(3, entity.getErrorMessage());
        insertStatement.bindString(4, entity.getStacktrace());
        insertStatement.bindString(5, entity.getErrorClass());
        insertStatement.bindString(6, entity.getLogLevel());
        insertStatement.bindLong(7, entity.getTimestamp());
        insertStatement.bindLong(8, entity.getUserid());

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
