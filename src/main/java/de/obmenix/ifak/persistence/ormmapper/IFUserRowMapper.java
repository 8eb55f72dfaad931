package de.obmenix.ifak.persistence.ormmapper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import de.obmenix.ifak.model.IFUser;

/**
 * The row mapper for the database table user.
 */
public class IFUserRowMapper implements IFRowMapperInterface<IFUser> {

    public static final String COLUMN_ID = "userid";
    public static final String COLUMN_USERNAME = "username";

    @Override
    public IFUser createNewEntityFrom(Cursor cursor) {
        final IFUser entity = new IFUser();
        entity.setUserid(cursor.getLong(cursor.getColumnIndex(COLUMN_ID)));
        entity.setUsername(cursor.getString(cursor.getColumnIndex(COLUMN_USERNAME)));
        return entity;
    }

    @Override
    public ContentValues createNewContentValuesFrom(final IFUser entity) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_ID, entity.getUserid());
        values.put(COLUMN_USERNAME, entity.getUsername());
        return values;
    }

    /**
     * Slot 1 is left for the userid, which the database assigns; the username goes in slot 2.
     */
    @Override
    public void bindDataToStatement(final IFUser entity, SQLiteStatement insertStatement) {
        insertStatement.bindString(2, entity.getUsername());
    }

    @Override
    public String getForeignKey() {
        throw new UnsupportedOperationException("table user has no foreign key");
    }

    @Override
    public String getPrimaryKey() {
        return COLUMN_ID;
    }
}
