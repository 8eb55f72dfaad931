/*
 * Maps the default configuration table, whose rows hold only their own id and a common_config_id
 * pointing at a common configuration row. Reading needs a cursor over both tables joined, because
 * the common settings of the same entity are filled through IFCommonConfigRowMapper. Writing
 * covers only the two id columns, so the common settings must be stored separately.
 */
package de.obmenix.ifak.persistence.ormmapper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import de.obmenix.ifak.model.IFDefaultConfig;

/**
 * The row mapper for the database table default config.
 */
public class IFDefaultConfigRowMapper implements IFRowMapperInterface<IFDefaultConfig> {

    public static final String COLUMN_ID = "default_config_id";
    public static final String COLUMN_COMMON_CONFIG_ID = "common_config_id";

    @Override
    public IFDefaultConfig createNewEntityFrom(Cursor cursor) {
        final IFDefaultConfig config = new IFDefaultConfig();
        config.setDefaultConfigID(cursor.getLong(cursor.getColumnIndex(COLUMN_ID)));
        config.setCommonConfigID(cursor.getLong(cursor.getColumnIndex(COLUMN_COMMON_CONFIG_ID)));
        // Passing config compiles because IFDefaultConfig is an IFCommonConfig. The delegate fills
        // the remaining settings in place, so its return value is not needed.
        new IFCommonConfigRowMapper().createNewEntityFrom(cursor, config);
        return config;
    }

    @Override
    public ContentValues createNewContentValuesFrom(final IFDefaultConfig entity) {
        final ContentValues values = new ContentValues();
        values.put(COLUMN_ID, entity.getDefaultConfigID());
        values.put(COLUMN_COMMON_CONFIG_ID, entity.getCommonConfigID());
        return values;
    }

    /**
     * Only placeholder 2 is bound; placeholder 1 stays unbound and SQLite gives it NULL.
     */
    @Override
    public void bindDataToStatement(final IFDefaultConfig entity, SQLiteStatement insertStatement) {
        //bindlong starts at idx 1 ! no idea why
        insertStatement.bindLong(2, entity.getCommonConfigID());
    }

    @Override
    public String getForeignKey() {
        throw new UnsupportedOperationException("table default_config has 2 foreign keys");
    }

    @Override
    public String getPrimaryKey() {
        return COLUMN_ID;
    }
}
