/*
 * Lazily opens one writable database from the application instance and keeps it in a static field,
 * so every BaseDao subclass shares that connection for the life of the process.
 */
package br.com.renvelia.revendas.service.database.dao;

import android.database.sqlite.SQLiteDatabase;

import br.com.renvelia.revendas.AppApplication;
import br.com.renvelia.revendas.service.database.DatabaseHelper;

public class SharedDatabase {

    private static SQLiteDatabase sharedDatabase;

    public static SQLiteDatabase getDatabase() {
        if (sharedDatabase == null) {
            final DatabaseHelper databaseHelper = new DatabaseHelper(AppApplication.getInstance());
            sharedDatabase = databaseHelper.getWritableDatabase();
        }

        return sharedDatabase;
    }
}
