/*
 * SQLite helper at schema version 1: onCreate makes table task with an autoincrement _id and a
 * TEXT content column, and onUpgrade drops it, losing all rows, then recreates it empty.
 */
package app.support;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class TaskDbHelper extends SQLiteOpenHelper {

  protected TaskDbHelper() {
    super(null, null, 1, new SQLiteDatabase.OpenParams.Builder().build());
  }

  @Override public void onCreate(SQLiteDatabase db) {
    db.execSQL("Create table task(_id integer primary key autoincrement,content TEXT) ");
  }

  @Override public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    db.execSQL(" DROP TABLE IF EXISTS task");
    onCreate(db);
  }

}
