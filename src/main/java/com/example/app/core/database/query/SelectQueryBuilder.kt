package com.example.app.core.database.query

/**
 * Builds a SELECT on the local cache. The values of the where clauses are not written into the
 * SQL: [args] holds them, for the database to bind as parameters.
 *
 * @param capacity the expected length of the query
 * @param alias a prefix for the columns, or null
 */
class SelectQueryBuilder(capacity: Int, private val alias: String?) {

    enum class Order {
        ASC,
        DESC,
    }

    private val select = StringBuilder(capacity)
    private var from = ""
    private val where = ArrayList<String>()
    private val args = ArrayList<String>()
    private var orderBy = ""

    private fun column(table: String, column: String) = "${alias ?: table}.$column"

    fun select(table: String, distinct: Boolean, column: String): SelectQueryBuilder = apply {
        select.append(if (select.isEmpty()) (if (distinct) "SELECT DISTINCT " else "SELECT ") else ", ")
            .append(column(table, column))
    }

    fun from(table: String): SelectQueryBuilder = apply {
        from = if (alias != null) " FROM $table $alias" else " FROM $table"
    }

    fun where(table: String, column: String, value: Any?): SelectQueryBuilder = apply {
        if (value == null) {
            where += column(table, column) + " IS NULL"
        } else {
            where += column(table, column) + " = ?"
            args += value.toString()
        }
    }

    fun orderBy(table: String, column: String, order: Order): SelectQueryBuilder = apply {
        orderBy = " ORDER BY ${column(table, column)} ${order.name}"
    }

    /** The values of the where clauses, in the order of their ? in [toString]. */
    fun args(): Array<String> = args.toTypedArray()

    override fun toString(): String =
        select.toString() + from + (if (where.isEmpty()) "" else " WHERE " + where.joinToString(" AND ")) + orderBy
}
