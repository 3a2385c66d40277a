/*
 * Keeps stream posts and their vote options in a local SQLite database at version 1. putPost
 * writes a post whole, getPosts reads posts back by a list of ids, and markSeen flags them. Vote
 * options hang off a post by post_id and are read per post. Id lists become one ? placeholder per
 * id, and every cursor is turned into a list by the private map extension.
 */
package dralalio.launcher.stream

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import dralalio.launcher.backend.model.common.Post
import unnamed.PostEntity
import unnamed.VoteOptionEntity

/**
 * The local store of stream posts and their vote options. Every call blocks on the database.
 */
class StreamSource(context: Context) : SQLiteOpenHelper(context, "stream.db", null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        // putPost never writes seen, so new rows start at 0 and only markSeen sets it to 1.
        db.execSQL("CREATE TABLE posts (id INTEGER PRIMARY KEY, title TEXT NOT NULL, type TEXT NOT NULL, " +
            "flags INTEGER NOT NULL, date INTEGER NOT NULL, author INTEGER, body TEXT, seen INTEGER NOT NULL DEFAULT 0)")
        db.execSQL("CREATE TABLE vote_options (id INTEGER NOT NULL, post_id INTEGER NOT NULL, data TEXT, " +
            "PRIMARY KEY (post_id, id))")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    /** The stored posts among these ids, newest first. */
    fun getPosts(ids: List<Int>): List<PostEntity> {
        if (ids.isEmpty())
            return emptyList()
        // Placeholders and arguments line up one to one: ids [3, 7] give "id IN (?, ?)" with
        // arguments "3" and "7". Ids with no stored row are simply absent from the result.
        return readableDatabase.query("posts", arrayOf("id", "title", "type", "flags", "date", "author", "body"),
            "id IN (${ids.joinToString { "?" }})", ids.map(Int::toString).toTypedArray(), null, null, "date DESC"
        ).use { cursor ->
            cursor.map {
                // Column indexes follow the projection order above. A NULL author stays null
                // instead of reading as 0.
                PostEntity(
                    id = getInt(0),
                    title = getString(1),
                    type = getString(2),
                    flags = getInt(3),
                    date = getLong(4),
                    author = if (isNull(5)) null else getInt(5),
                    body = getString(6)
                )
            }
        }
    }

    fun getVoteOptions(postId: Int): List<VoteOptionEntity> =
        readableDatabase.query("vote_options", arrayOf("id", "post_id", "data"), "post_id = ?",
            arrayOf(postId.toString()), null, null, "id"
        ).use { cursor ->
            cursor.map { VoteOptionEntity(getInt(0), getInt(1), getString(2)) }
        }

    fun markSeen(ids: List<Int>) {
        if (ids.isEmpty())
            return
        writableDatabase.update("posts", ContentValues().apply { put("seen", 1) },
            "id IN (${ids.joinToString { "?" }})", ids.map(Int::toString).toTypedArray())
    }

    /** Stores a post from the backend with its vote options, replacing an older copy. */
    fun putPost(post: Post) {
        val db = writableDatabase
        db.beginTransaction()
        try {
            // CONFLICT_REPLACE deletes the old row and inserts a new one, so storing a post again
            // also resets its seen column to 0.
            db.insertWithOnConflict("posts", null, ContentValues().apply {
                put("id", post.id)
                put("title", post.title)
                put("type", post.type)
                put("flags", if (post.animated) 1 else 0)
                put("date", post.date)
                put("author", post.authorId)
                put("body", post.body)
            }, SQLiteDatabase.CONFLICT_REPLACE)
            // Old options are removed first so that options the backend dropped do not remain. A
            // post whose vote list is null ends up with no options.
            db.delete("vote_options", "post_id = ?", arrayOf(post.id.toString()))
            post.vote?.forEach {
                db.insert("vote_options", null, ContentValues().apply {
                    put("id", it.id)
                    put("post_id", post.id)
                    put("data", it.data.toString())
                })
            }
            // Without this mark, endTransaction rolls everything back, which is also what happens
            // when an insert throws.
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    private inline fun <T> Cursor.map(row: Cursor.() -> T): List<T> {
        // The list is sized from count. moveToNext starts from before the first row, so each row
        // is visited exactly once.
        val rows = ArrayList<T>(count)
        while (moveToNext())
            rows += row()
        return rows
    }
}
