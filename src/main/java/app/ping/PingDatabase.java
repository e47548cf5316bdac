package app.ping;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import app.core.SafeLog;

import androidx.annotation.NonNull;

/**
 * Handles storage operations related to the Ping SQLiteDatabase
 */
public class PingDatabase {

  /**
   * Also used by the nested helper's log calls.
   */
  private static final String TAG = "PingDatabase";

  // Represents a convenient helper class for a Ping SQLiteDatabase
  public PingDatabaseHelper helper;

  /**
   * Constructs a PingDatabaseHelper object with application context, the name of the
   * database and the current version of the database
   * @param context of the application
   */
  public PingDatabase(@NonNull Context context) {

    // Create a ping helper for the current context
    helper = new PingDatabaseHelper(context);
  }

  /**
   * Checks whether the database holds at least one urgent ping.
   *
   * @return true if an urgent ping is stored, false otherwise or on a database error
   */
  public boolean hasUrgentPing() {
    Cursor countCursor = null;
    SQLiteDatabase database = null;
    int numElements;
    try {
      // Each call opens and closes the database, so no connection is held between calls.
      database = helper.getReadableDatabase();
      String query = "SELECT EXISTS(SELECT 1 FROM task WHERE urgency_type=1)";
      countCursor = database.rawQuery(query, null);

      countCursor.moveToNext();
      numElements = countCursor.getShort(0);
    } catch (SQLiteException e) {
      SafeLog.log(Log.ERROR, TAG, "An exception was thrown: " + e.getMessage(), e);
      // Any value other than 1, including this -1, makes the method return false.
      numElements = -1;
    } finally {
      if (countCursor != null) {
        countCursor.close();
      }
      if (database != null) {
        database.close();
      }
    }
    return String.valueOf(numElements).equals("1");
  }

  /**
   * Helper class for creating or accessing the database.
   */
  public static class PingDatabaseHelper extends SQLiteOpenHelper {
    public PingDatabaseHelper(@NonNull Context context) {
      // Bumping this version runs onUpgrade. Only the 2-to-3 path keeps existing rows.
      super(context, "Ping.db", null, 3);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
      SafeLog.debug(TAG, "Creating new table");
      String createTable =
          "CREATE TABLE task(_id INTEGER PRIMARY KEY AUTOINCREMENT,content TEXT,urgency_type INTEGER)";
      db.execSQL(createTable);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
      // The table is rebuilt by rename, create, copy and drop, because the new urgency_type column
      // comes from onCreate.
      if (oldVersion == 2 && newVersion == 3) {
        SafeLog.debug(TAG, "Starting migration from version 2 to 3");
        SafeLog.debug(TAG, "Renaming original table");
        db.execSQL("ALTER TABLE task RENAME TO task_temp");
        onCreate(db);
        SafeLog.debug(TAG, "Inserting values from old table to new table");
        // Every ping carried over from version 2 is marked urgent (urgency_type 1).
        String insertStmt = "INSERT INTO task SELECT _id, content, 1 FROM task_temp";
        db.execSQL(insertStmt);
        SafeLog.debug(TAG, "Dropping old table");
        db.execSQL("DROP TABLE task_temp");
        SafeLog.debug(TAG, "Migration from version 2 to 3 was successful!");
        return;
      }
      // Drops the table and re-creates it
      SafeLog.debug(TAG, "Dropping existing table");
      // Any other upgrade discards all stored pings.
      String dropTable = " DROP TABLE IF EXISTS task";
      db.execSQL(dropTable);
      onCreate(db);
    }
  }

  /**
   * Plain holder with public fields and no behavior.
   */
  public static class PendingPing {

    public String message;
    public int code;
  }
}
