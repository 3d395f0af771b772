/*
 * A subclass names its table and column definitions, and this class turns them into DDL, insert
 * columns and queries on the CacheManager's database. save maps each value to an SQLite type and
 * upserts by _id in one transaction. save and remove then reset the DataCache layer so that
 * readers reload. rows and cursor always sort by _id.
 */
package com.example.app.core.database.cache

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import app.cache.manager.CacheManager
import com.example.app.core.database.query.TrendCursor
import com.google.gson.Gson
import core.datalayer.DataCache

/**
 * One table of the local cache, filled from one endpoint of the backend: creates the table, writes
 * the backend's rows into it (the columns that the app reads, the others are dropped) and reads
 * them back. Writing resets the data layer that shows the table, if any.
 */
abstract class Cache(
    @JvmField val manager: CacheManager,
    @JvmField val layer: DataCache.DataLayerType?,
    @JvmField val table: String,
    vararg columns: String,
) {
    /**
     * Each definition is a column name followed by its SQL type, such as "price REAL".
     */
    private val definitions = columns.toList()
    /**
     * The name is taken up to the first space, so "price REAL" gives price. Besides _id, these are
     * the only keys that save copies from a row.
     */
    private val names = definitions.map { it.substringBefore(' ') }

    /** The first database version that has this table as it is now. */
    open fun minVersion(): Int = 96

    fun create() {
        val database = manager.database!!
        // Dropping first means that create also empties a table that already holds rows.
        database.execSql("DROP TABLE IF EXISTS $table")
        // For "name TEXT" and "position INTEGER" this builds CREATE TABLE t (_id INTEGER PRIMARY
        // KEY,name TEXT,position INTEGER ).
        database.execSql("CREATE TABLE $table (_id INTEGER PRIMARY KEY" + definitions.joinToString("") { ",$it" } + " )")
    }

    /** Writes [rows], each keyed by column name; a row replaces the one with the same _id. */
    fun save(rows: List<Map<String, Any?>>) {
        val db = manager.database!!.db
        db.beginTransaction()
        try {
            for (row in rows) {
                val values = ContentValues()
                for (name in listOf("_id") + names) {
                    // A missing key is skipped, so the column gets its default. A key that is
                    // present with null writes NULL.
                    if (!row.containsKey(name)) continue
                    // Whole numbers are stored as Long and others as Double, so 3.0 is stored as 3
                    // and 2.5 stays 2.5. Lists, maps and other objects are stored as their JSON
                    // text.
                    when (val value = row[name]) {
                        null -> values.putNull(name)
                        is Number -> if (value.toDouble() % 1.0 == 0.0) values.put(name, value.toLong()) else values.put(name, value.toDouble())
                        is Boolean -> values.put(name, value)
                        is String -> values.put(name, value)
                        else -> values.put(name, gson.toJson(value))
                    }
                }
                // CONFLICT_REPLACE deletes the old row with this _id and inserts the new one, so
                // no column of the old row survives.
                db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE)
            }
            db.setTransactionSuccessful()
        } finally {
            // Without setTransactionSuccessful this rolls back, so one failing row leaves the
            // table as it was.
            db.endTransaction()
        }
        // Reached only after a commit. If a row throws, the exception propagates and the layer
        // keeps its data.
        resetLayer()
    }

    /** Deletes the rows whose id is in [ids]: internal_id for documents, as [CacheManager.listIds] lists them, else _id. */
    fun remove(ids: List<Long>) {
        val database = manager.database!!
        // Rows of documents are matched by internal_id, rows of every other table by _id.
        val column = if ("documents" == table) "internal_id" else "_id"
        // One delete per id, with no transaction around them.
        ids.forEach { database.delete(table, "$column = ?", it) }
        resetLayer()
    }

    /** The rows that match [where] (with its values in [args]), in _id order. */
    fun rows(where: String? = null, vararg args: Any?): List<Map<String, Any?>> =
        cursor(where, *args).use { cursor ->
            ArrayList<Map<String, Any?>>().apply { while (cursor.moveToNext()) add(cursor.row()) }
        }

    /** A cursor over the rows that match [where] (with its values in [args]), in _id order. */
    fun cursor(where: String? = null, vararg args: Any?): TrendCursor =
        manager.database!!.query(
            "SELECT * FROM $table" + (where?.let { " WHERE $it" } ?: "") + " ORDER BY _id",
            TrendCursor.Type.ROW,
            *args,
        )

    /** Drops the data layer built on this table, so that it reads the table again. */
    fun resetLayer() {
        // A null layer means no data layer is tied to this table, so nothing is reset.
        layer?.let { DataCache.instance.dataByType[it]?.reset() }
    }

    /**
     * placeholders(3) gives ?,?,? to pair with three bound arguments in an IN list. The single
     * Gson is shared by all tables.
     */
    companion object {
        private val gson = Gson()

        /** "?,?,?" for [count] values. */
        @JvmStatic
        fun placeholders(count: Int): String = List(count) { "?" }.joinToString(",")
    }
}
