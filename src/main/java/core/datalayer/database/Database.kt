/*
 * Opens the cache's SQLite file and passes creation and upgrades to the cache manager. Raising
 * VERSION makes SQLiteOpenHelper run onUpgrade with the old and new numbers. While the manager
 * works, db hands out the database being opened instead of writableDatabase.
 */
package core.datalayer.database

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.example.app.core.database.CacheManagerBase
import com.example.app.core.database.query.SelectQueryBuilder
import com.example.app.core.database.query.TrendCursor

/**
 * The SQLite file of the local cache. Its creation and upgrades are handed to the cache manager.
 */
class Database(context: Context, private val manager: CacheManagerBase) :
    SQLiteOpenHelper(context, NAME, null, VERSION) {

    /** The database being created or upgraded, while the manager works on it. */
    private var opening: SQLiteDatabase? = null

    /**
     * Inside onCreate or onUpgrade, asking for writableDatabase again would make SQLiteOpenHelper
     * fail with a recursive open, so the database being opened is used instead.
     */
    val db: SQLiteDatabase
        get() = opening ?: writableDatabase

    override fun onCreate(db: SQLiteDatabase) = whileOpening(db) { manager.onCreate() }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) =
        whileOpening(db) { manager.onUpgrade(oldVersion, newVersion) }

    private fun whileOpening(db: SQLiteDatabase, block: () -> Unit) {
        opening = db
        try {
            block()
        } finally {
            // Cleared even when the manager throws, so later calls go back to writableDatabase.
            opening = null
        }
    }

    /**
     * Goes through db, so it also works inside the manager's create and upgrade steps.
     */
    fun execSql(sql: String) = db.execSQL(sql)

    /** Runs [sql] with [args] bound. */
    fun query(sql: String, type: TrendCursor.Type, vararg args: Any?): TrendCursor =
        TrendCursor(db.rawQuery(sql, args.map { it.toString() }.toTypedArray()))

    /** Runs the query of [builder] with its values bound. */
    fun query(builder: SelectQueryBuilder, type: TrendCursor.Type): TrendCursor = query(builder.toString(), type, *builder.args())

    /** Deletes the rows of [table] that match [where] (all with null), with its values in [args]. */
    fun delete(table: String, where: String?, vararg args: Any?): Int =
        db.delete(table, where, args.map { it.toString() }.toTypedArray())

    companion object {
        const val NAME = "cache.db"
        const val VERSION = 96
    }
}
