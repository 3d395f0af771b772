package com.example.app.core.database.query

/**
 * Builds a SELECT on the local cache. The values of the where clauses are not written into the
 * SQL: they are bound as parameters when the database runs the query it is given (see takeArgs).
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
        where += column(table, column) + " = ?"
        args += value.toString()
    }

    fun orderBy(table: String, column: String, order: Order): SelectQueryBuilder = apply {
        orderBy = " ORDER BY ${column(table, column)} ${order.name}"
    }

    override fun toString(): String {
        val sql = select.toString() + from + (if (where.isEmpty()) "" else " WHERE " + where.joinToString(" AND ")) + orderBy
        synchronized(pendingArgs) { pendingArgs[sql] = args.toTypedArray() }
        return sql
    }

    companion object {
        private val pendingArgs = HashMap<String, Array<String>>()

        /** The values to bind to [sql], if a builder made it. */
        @JvmStatic
        fun takeArgs(sql: String): Array<String>? = synchronized(pendingArgs) { pendingArgs.remove(sql) }
    }
}
