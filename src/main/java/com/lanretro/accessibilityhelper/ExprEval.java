package com.lanretro.accessibilityhelper;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import app.core.SafeLog;

/**
 * Evaluates SQL statements returning a single number, using an in-memory SQLite database.
 */
public final class ExprEval {

    private static final String TAG = "ExprEval";

    private static SQLiteDatabase mDb;

    /**
     * Close the underlying database connection.
     */
    public static void close() {
        if (mDb != null) {
            mDb.close();
            mDb = null;
        }
    }

    /**
     * Evaluate the input statement, returning 0 if it cannot be evaluated.
     */
    public static long get(String expression) {
        // The database is created on first use and reused until close(). Passing null to create
        // gives an in-memory database with no file behind it.
        if (mDb == null)
            mDb = SQLiteDatabase.create(null);
        SQLiteStatement statement = null;
        try {
            statement = mDb.compileStatement(expression);
            return statement.simpleQueryForLong();
        } catch (SQLException e) {
            SafeLog.error(TAG, "ExprEval.get: " + e.getMessage());
            return 0;
        } finally {
            if (statement != null)
                statement.close();
        }
    }
}
