package com.example.app.core.database.query

import android.database.Cursor
import java.io.Closeable

/**
 * A cursor over the result of a query on the local cache.
 */
class TrendCursor(private val cursor: Cursor) : Closeable {

    /** What the query reads: a single number per row, or whole rows. */
    enum class Type {
        LONG,
        ROW,
    }

    fun moveToNext(): Boolean = cursor.moveToNext()

    fun getLong(index: Int): Long = cursor.getLong(index)

    fun getLongOrNull(index: Int): Long? = if (cursor.isNull(index)) null else cursor.getLong(index)

    /** The current row, keyed by column name. */
    fun row(): Map<String, Any?> = HashMap<String, Any?>().apply {
        for (i in 0 until cursor.columnCount) {
            put(
                cursor.getColumnName(i),
                when (cursor.getType(i)) {
                    Cursor.FIELD_TYPE_NULL -> null
                    Cursor.FIELD_TYPE_INTEGER -> cursor.getLong(i)
                    Cursor.FIELD_TYPE_FLOAT -> cursor.getDouble(i)
                    else -> cursor.getString(i)
                },
            )
        }
    }

    override fun close() = cursor.close()
}
