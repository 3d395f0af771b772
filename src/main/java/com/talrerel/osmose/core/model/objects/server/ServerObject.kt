/*
 * Wraps a backend row and gives subclasses typed readers over it. Identity is the row's _id, so
 * equality, hashing and toString all go through id().
 */
package com.talrerel.osmose.core.model.objects.server

import core.datalayer.DataCache

/**
 * A row of the local cache as the backend sent it, keyed by column name: the base of the server
 * objects. Two objects of the same class and id are equal.
 */
abstract class ServerObject(@JvmField val row: Map<String, Any?>) : java.io.Serializable {

    open fun id(): Long = long("_id") ?: 0L

    /**
     * Any Number converts, so 3.9 reads as 3; a value of another type reads as null, like a
     * missing one.
     */
    protected fun long(column: String): Long? = (row[column] as? Number)?.toLong()

    protected fun double(column: String): Double? = (row[column] as? Number)?.toDouble()

    protected fun string(column: String): String? = row[column]?.toString()

    /**
     * A number counts by its Int part, so 0.5 is false and 2 is true; strings and missing values
     * are false.
     */
    protected fun bool(column: String): Boolean = when (val v = row[column]) {
        is Boolean -> v
        is Number -> v.toInt() != 0
        else -> false
    }

    /** The photo whose document id is in [column], if any. */
    protected fun photoOf(column: String): Photo? =
        long(column)?.let { DataCache.instance.getDocuments().byId(it) }?.let { Photo(it) }

    /**
     * Rows without an _id all have id 0, so two such objects of one class are equal.
     */
    override fun equals(other: Any?): Boolean =
        other != null && other.javaClass == javaClass && (other as ServerObject).id() == id()

    override fun hashCode(): Int = id().hashCode()

    override fun toString(): String = "${javaClass.simpleName}(${id()})"
}
