/*
 * Keeps a search history in SQLite of at most ten distinct queries, each with the time it was last
 * saved. saveSearchQuery first counts matching rows. It then updates the existing row's timestamp,
 * or evicts the oldest row before inserting once ten rows exist, or simply inserts. Every method
 * opens its own connection through the helper and keeps it and its cursor in the shared database
 * and cursor fields. It closes both before returning, so no connection stays open between calls.
 */
package app.browser.detect

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import app.core.SafeLog

/**
 * DB for storing search history.
 * table history
 * name (primary key)
 * date_created
 */
class SearchHistoryDatabase(context: Context?) : SQLiteOpenHelper(context, SearchConstants.Defaults.SEARCH_HISTORY_DB_NAME, null, SearchConstants.Defaults.SEARCH_HISTORY_DB_VERSION) {

    private companion object {
        const val TABLE_NAME = SearchConstants.HistoryTable.TABLE_NAME

        const val COL_QUERY = SearchConstants.HistoryTable.Column.SEARCH_QUERY

        const val COL_TIME_STAMP = SearchConstants.HistoryTable.Column.TIME_STAMP
    }

    var database: SQLiteDatabase? = null
    private var cursor: Cursor? = null
    /**
     * Returns queries newest first. Column 0 is the query, since it is the first column the table
     * is created with. An empty table yields an empty list.
     */
    val history: ArrayList<String> get() {
        val searchHistory = ArrayList<String>()
        val SELECT_HISTORY = "SELECT  * FROM $TABLE_NAME ORDER BY $COL_TIME_STAMP DESC"
        SafeLog.debug("SafeSearchDB", "select query = : $SELECT_HISTORY")
        database = this.readableDatabase
        cursor = database!!.rawQuery(SELECT_HISTORY, null)

        if (cursor!!.moveToFirst()) {
            do {
                searchHistory.add(cursor!!.getString(0))
            } while (cursor!!.moveToNext())
        }
        cursor!!.close()
        database!!.close()
        return searchHistory
    }

    /**
     * Counts rows by loading every row into a cursor and reading its size.
     */
    fun getHistoryCount(): Int {
        val COUNT = "SELECT  * FROM $TABLE_NAME"

        database = this.readableDatabase
        cursor = database!!.rawQuery(COUNT, null)
        val maxSize = cursor!!.count
        cursor!!.close()
        database!!.close()
        return maxSize
    }

    override fun onCreate(db: SQLiteDatabase) {
        val SQL_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS $TABLE_NAME($COL_QUERY text NOT NULL PRIMARY KEY," +
                "$COL_TIME_STAMP timestamp NOT NULL);"
        val SQL_CREATE_INDEX_QUERY = "CREATE INDEX history_index ON $TABLE_NAME ($COL_QUERY);"
        db.execSQL(SQL_TABLE_CREATE)
        db.execSQL(SQL_CREATE_INDEX_QUERY)
    }

    /**
     * Any version change drops the table, losing all saved history, before recreating it.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        val SQL_UPGRADE_QUERY = "DROP TABLE IF EXISTS $TABLE_NAME"

        db.execSQL(SQL_UPGRADE_QUERY)
        onCreate(db)
    }

    fun saveSearchQuery(name: String) {
        /**
         * Add query name with timestamp to DB.
         */
        val cv = ContentValues()
        cv.put(COL_QUERY, name)
        // Time in epoch milliseconds, so newer saves sort after older ones.
        cv.put(COL_TIME_STAMP, System.currentTimeMillis())

        database = this.readableDatabase
        // The query is escaped and quoted as an SQL literal before it goes into the statement.
        cursor = database!!.rawQuery("SELECT  * FROM $TABLE_NAME WHERE $COL_QUERY = ${DatabaseUtils.sqlEscapeString(name)}", null)
        val rowCount = cursor!!.count
        SafeLog.debug("SafeSearchDB", "Record count for $name =$rowCount")
        cursor!!.close()
        database!!.close()

        if (rowCount > 0) {
            SafeLog.debug("SafeSearchDB", "Updating record with name: $name")
            database = this.writableDatabase
            // A repeated query keeps a single row, since the query is the primary key. Only its
            // timestamp moves, which lifts it to the top of history.
            database!!.update(TABLE_NAME, cv, "$COL_QUERY = ?", arrayOf(name)) // If exists, then update.
            database!!.close()
            SafeLog.debug("SafeSearchDB", "Records size in mDatabase" + getHistoryCount())
        } else if (getHistoryCount() >= 10) {
            // Delete last recd. and insert.
            SafeLog.debug("SafeSearchDB", "Deleting last record and inserting new search query")
            SafeLog.debug("SafeSearchDB", "Deleting last record")
            database = this.writableDatabase
            // Removes rows whose timestamp equals the smallest one. Example: with ten rows, a new
            // query evicts the oldest row and the count stays at ten.
            database!!.delete(TABLE_NAME, "$COL_TIME_STAMP IN (SELECT $COL_TIME_STAMP from $TABLE_NAME ORDER BY $COL_TIME_STAMP ASC LIMIT 1)", null)
            database!!.close()
            database = this.writableDatabase
            database!!.insert(TABLE_NAME, null, cv)
            database!!.close()
        } else {
            // Insert record
            SafeLog.debug("SafeSearchDB", "Inserting record with name: $name")
            database = this.writableDatabase
            database!!.insert(TABLE_NAME, null, cv)
            database!!.close()
            SafeLog.debug("SafeSearchDB", "Records size in mDatabase" + getHistoryCount())
        }

    }
}
