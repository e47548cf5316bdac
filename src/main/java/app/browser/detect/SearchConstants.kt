package app.browser.detect

class SearchConstants {
    open class HistoryTable {
        open class Column {
            companion object {
                const val SEARCH_QUERY = "name"
                const val TIME_STAMP = "date_created"
            }
        }

        companion object {
            const val TABLE_NAME = "history"
        }

    }

    open class Defaults {
        companion object {
            // When upgrading the mDatabase, this variable code should be incremented
            const val SEARCH_HISTORY_DB_VERSION = 1

            // The name for our mDatabase
            const val SEARCH_HISTORY_DB_NAME = "safe_search.mDatabase"
        }
    }
}
