/*
 * SQLite store at schema version 1 with two tables: ordered feed items grouped by feed id, and one
 * use count per component. The DAO opens the helper's readable or writable database on each call.
 * Writing a feed replaces all of its rows in one transaction, while usage is upserted one row at a
 * time. Components are stored as package/class strings, which readers match back to installed
 * apps.
 */
package unnamed

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * The feeds' items and the apps' usage counts, on disk.
 */
class FeedDatabase(context: Context) : SQLiteOpenHelper(context, NAME, null, 1) {

    /**
     * Inner class, so it reaches the helper's readable and writable databases.
     */
    val feedDao = FeedDao()

    override fun onCreate(db: SQLiteDatabase) {
        // feed_items has no key; position gives the order within a feed, and insertFeed deletes a
        // feed's rows before inserting, so each feed keeps one set.
        db.execSQL("CREATE TABLE feed_items (feed_id INTEGER NOT NULL, source_type INTEGER NOT NULL, position INTEGER NOT NULL, component TEXT NOT NULL)")
        // component is the primary key, which lets setUsage replace an existing row instead of
        // adding a second one.
        db.execSQL("CREATE TABLE usage (component TEXT PRIMARY KEY, count INTEGER NOT NULL)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    inner class FeedDao {

        /** Replaces the stored items of the feed. */
        fun insertFeed(id: Int, sourceType: Int, items: List<FeedItem>) {
            val db = writableDatabase
            // The delete and all inserts commit together; if any insert throws, endTransaction
            // runs without setTransactionSuccessful and the old rows remain.
            db.beginTransaction()
            try {
                db.delete("feed_items", "feed_id = ?", arrayOf(id.toString()))
                // position is the index in the given list, e.g. three items get 0, 1 and 2, which
                // is the order loadFeed sorts by.
                for ((position, item) in items.withIndex()) {
                    val values = ContentValues()
                    values.put("feed_id", id)
                    values.put("source_type", sourceType)
                    values.put("position", position)
                    values.put("component", item.component)
                    db.insertOrThrow("feed_items", null, values)
                }
                db.setTransactionSuccessful()
            } finally {
                db.endTransaction()
            }
        }

        /** The components of the feed's items, in their order. */
        fun loadFeed(id: Int): List<String> {
            // Rows come back sorted by position; components of apps that are gone are still
            // returned, and FeedManager.loadFeed drops them.
            readableDatabase.query("feed_items", arrayOf("component"), "feed_id = ?", arrayOf(id.toString()),
                null, null, "position").use { cursor ->
                val result = ArrayList<String>(cursor.count)
                while (cursor.moveToNext()) result.add(cursor.getString(0))
                return result
            }
        }

        fun loadUsage(): Map<String, Int> {
            readableDatabase.query("usage", arrayOf("component", "count"), null, null, null, null, null).use { cursor ->
                val result = HashMap<String, Int>()
                while (cursor.moveToNext()) result[cursor.getString(0)] = cursor.getInt(1)
                return result
            }
        }

        fun setUsage(component: String, count: Int) {
            val values = ContentValues()
            values.put("component", component)
            values.put("count", count)
            // CONFLICT_REPLACE overwrites the row already stored for the component, so the last
            // count written wins.
            writableDatabase.insertWithOnConflict("usage", null, values, SQLiteDatabase.CONFLICT_REPLACE)
        }
    }

    companion object {
        const val NAME = "feeds.db"
    }
}
