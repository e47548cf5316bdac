package d.e.spoc;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.core.SafeLog;

/**
 * This class contains the cache helper class {@link CacheOpenHelper} and cache
 * table schema.
 */
public class CacheDatabase {
    /**
     * This is implementation of the open helper that creates and manages the
     * cache table.
     */
    public static class CacheOpenHelper extends SQLiteOpenHelper {

        /**
         * Create the table schema if not exist.
         * <p>
         * {@inheritDoc}
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            // Builds CREATE TABLE IF NOT EXISTS spoc_register_cache(network_type INTEGER UNIQUE,
            // network_id VARCHAR(128), last_check INTEGER, status INTEGER), so there is one row
            // per network type.
            String sql = new StringBuilder(
                "CREATE TABLE IF NOT EXISTS ").append("spoc_register_cache")
                .append(String.format("(%s INTEGER UNIQUE, %s VARCHAR(128), %s INTEGER, %s INTEGER)",
                    "network_type", "network_id",
                    "last_check", "status"))
                .toString();
            db.execSQL(sql);
        }

        /**
         * Recreates schema on downgrade.
         * <p>
         * {@inheritDoc}
         */
        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVer, int newVer) {
            SafeLog.debug("SPOCCache", "onDowngrade() " + oldVer + " -> " + newVer);
            // A version change drops the table and every cached row, then recreates it empty.
            db.execSQL("DROP TABLE IF EXISTS spoc_register_cache");
            onCreate(db);
        }

        /**
         * Recreates schema on upgrade.
         * <p>
         * {@inheritDoc}
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVer, int newVer) {
            SafeLog.debug("SPOCCache", "onUpgrade() " + oldVer + " -> " + newVer);
            // As on downgrade, the cache is discarded rather than migrated.
            db.execSQL("DROP TABLE IF EXISTS spoc_register_cache");
            onCreate(db);
        }

        /**
         * Constructor.
         */
        protected CacheOpenHelper() {
            super(null, null, 0, null);
        }
    }

    public static class Placeholder {

    }
}
