package de.obmenix.ifak.persistence.ormmapper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

/**
 * This interface offers the methods needed for reading and writing data via content values to sql lite statements.
 * @param <T> the entity
 */
public interface IFRowMapperInterface<T> {

    /**
     * Gets the primary key of the database table.
     * @return the primary key column
     */
    String getPrimaryKey();

    /**
     * Gets the foreign key of the database table.
     * @return the foreign key column
     */
    String getForeignKey();

    /**
     * Creates a new Entity from a cursor.
     * @param cursor the cursor to read
     * @return the created entity
     */
    T createNewEntityFrom(Cursor cursor);

    /**
     * Creates new content values from an entity.
     * @param entity the entity to read
     * @return the content values
     */
    ContentValues createNewContentValuesFrom(T entity);

    /**
     * Binds data from an entity to an sql lite statement.
     * @param entity the entity to read
     * @param insertStatement the insert statement to write the values
     */
    void bindDataToStatement(T entity, SQLiteStatement insertStatement);
}
