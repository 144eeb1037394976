/*
 * Stores statistics events that failed to send in one SQLite table and replays them: query returns
 * every row oldest first and remembers their ids, and delete removes those ids once the batch is
 * sent. Each call opens and closes its own helper, and all three are synchronized on this object
 * so they never overlap.
 */
package com.galravex.lib.db.statistics

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.galravex.lib.SDKContextHolder

/**
 * Offline cache of statistics events: one row per event JSON that could not be sent.
 */
object StatisticsSql {

    class Row(val id: Long, val info: String)

    /** Ids returned by the last query(), i.e. the rows of the batch being replayed. */
    @Volatile
    var lastQueryIds: List<Long> = emptyList()
        private set

    /**
     * Version 1 only: onCreate makes the table, and onUpgrade has nothing to migrate.
     */
    private class Helper(context: Context) : SQLiteOpenHelper(context, "galravex_statistics.db", null, 1) {
        override fun onCreate(db: SQLiteDatabase) {
            db.execSQL("CREATE TABLE statistics (id INTEGER PRIMARY KEY AUTOINCREMENT, info TEXT NOT NULL)")
        }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
    }

    private fun <R> withDb(block: (SQLiteDatabase) -> R): R =
        Helper(SDKContextHolder.getApplicationContext()).use { block(it.writableDatabase) }

    @Synchronized
    fun insert(info: String) {
        withDb { it.insert("statistics", null, ContentValues().apply { put("info", info) }) }
    }

    @Synchronized
    fun query(): List<Row> = withDb { db ->
        db.query("statistics", arrayOf("id", "info"), null, null, null, null, "id").use { c ->
            val rows = ArrayList<Row>()
            while (c.moveToNext()) rows.add(Row(c.getLong(0), c.getString(1)))
            // Set while the lock is held, so it matches exactly the rows returned; a later insert
            // joins the list only at the next query.
            lastQueryIds = rows.map { it.id }
            rows
        }
    }

    @Synchronized
    fun delete(ids: List<Long>) {
        // One DELETE per id; an id already gone deletes nothing.
        withDb { db -> ids.forEach { db.delete("statistics", "id = ?", arrayOf(it.toString())) } }
    }
}
