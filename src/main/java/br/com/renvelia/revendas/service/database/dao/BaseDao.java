/*
 * Gives each table DAO a common set of insert, update, query, max-id and delete operations over
 * the single connection from SharedDatabase. Subclasses supply the table and id column names and
 * convert between model objects and rows with toValues and fromCursor, which the write and
 * list-query methods pass through.
 */
package br.com.renvelia.revendas.service.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseDao<T> {

    private String tag = "BANCO";

    protected void insert(final T model) {
        // A null model is ignored, so no empty row is inserted.
        if (model == null) {
            return;
        }

        final ContentValues values = toValues(model);

        getDatabase().insert(getTableName(), null, values);
    }

    /**
     * The shared connection is never closed here; every call reuses it.
     */
    protected SQLiteDatabase getDatabase() {
        return SharedDatabase.getDatabase();
    }

    protected void update(final T model, final String where, final String[] args) {
        getDatabase().update(getTableName(), toValues(model), where, args);
    }

    protected abstract T fromCursor(Cursor cursor);

    /**
     * Walks the cursor from before its first row, so it expects a fresh cursor, and closes it
     * afterwards; the caller must not use the cursor again.
     */
    protected List<T> toList(final Cursor cursor) {
        final List<T> models = new ArrayList<>();

        while (cursor.moveToNext()) {
            models.add(fromCursor(cursor));
        }

        cursor.close();

        return models;
    }

    /**
     * Returns max used id
     *
     * @return max used id
     */
    protected int findMaxId() {
        // For ids 3, 5 and 9 this query yields one row with idMax 9; the aggregate returns a row
        // even when the table is empty.
        final String query = "SELECT  MAX(" + getIdColumn() + ") as idMax" + " from " + getTableName();

        return readMaxId(getDatabase().rawQuery(query, null));
    }

    /**
     * Reads max id from cursor
     *
     * @param cursor the resulting cursor
     * @return max id from cursor
     */
    protected int readMaxId(final Cursor cursor) {
        final int id;

        if (cursor.moveToNext()) {
            id = cursor.getInt(cursor.getColumnIndex("idMax"));
        } else {
            id = 0;
        }

        cursor.close();

        return id;
    }

    protected abstract ContentValues toValues(T payload);

    protected List<T> query(final String where, final String[] args, final String groupBy, final String having, final String orderBy, final String limit) {
        // A null column list selects every column, which fromCursor needs to read each field by
        // name.
        final Cursor cursor = getDatabase().query(getTableName(), null, where, args, groupBy, having, orderBy, limit);

        return toList(cursor);
    }

    abstract protected String getTableName();

    abstract protected String getIdColumn();

    protected List<T> queryWhere(final String where, final String[] args) {
        return query(where, args, null, null, null, null);
    }

    protected List<T> queryOrdered(final String where, final String[] args, final String by) {
        return query(where, args, null, null, by, null);
    }

    protected void deleteByValue(final int id, final String fieldName) {
        // The id and column name are placed straight into the SQL; for id 4 and field _id on
        // anuncios this runs DELETE FROM anuncios WHERE _id = 4.
        final String query = "DELETE FROM " + getTableName() + " WHERE " + fieldName + " = " + id + " ";

        getDatabase().execSQL(query);
    }
}
