package com.example.app.core.database.schema

/**
 * Statements of the local cache's schema that are not a cache's own table.
 */
object SchemaStatements {
    /** The tags table, made by its cache when the backend serves it. */
    const val TAGS_CREATE = "CREATE TABLE IF NOT EXISTS tags (_id INTEGER PRIMARY KEY)"

    /** The catalog configurations table, made by its cache when the backend serves it. */
    const val CATALOG_CONFIGURATIONS_CREATE = "CREATE TABLE IF NOT EXISTS catalog_configurations (_id INTEGER PRIMARY KEY)"
}
