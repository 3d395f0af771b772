/*
 * Stores, per project, which furniture each configuration instance uses, and rebuilds
 * Configuration objects by looking those furniture ids up in the shared cache. Every access goes
 * through db(), which creates the table on first use. save() replaces a project's rows wholesale,
 * while configurations() and find() read them back and drop rows whose furniture the cache no
 * longer returns. Only instance and furniture ids are kept, so nothing else of a configuration
 * survives a save.
 */
package core.datalayer.local

import com.talrerel.osmose.core.database.CacheHolder
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import core.datalayer.DataCache
import core.datalayer.DataLayer

/**
 * The configurations of the user's projects on this device: each furniture of a project, by its
 * instance id, in the `project_configurations` table.
 */
class ConfigurationData(owner: DataCache) : DataLayer(owner) {
    /**
     * Set after the first CREATE TABLE so later calls skip it; the flag is per instance, so each
     * new ConfigurationData runs the statement once.
     */
    private var tableReady = false

    private fun db() = owner.database.db.also {
        if (!tableReady) {
            it.execSQL("CREATE TABLE IF NOT EXISTS project_configurations (project_id INTEGER, instance_id INTEGER, furniture_id INTEGER)")
            tableReady = true
        }
    }

    /** The configurations of the project [projectId]; a furniture the cache no longer holds is left out. */
    fun configurations(projectId: Long): List<Configuration> {
        val rows = ArrayList<Pair<Long, Long>>()
        db().rawQuery(
            "SELECT instance_id, furniture_id FROM project_configurations WHERE project_id = ?",
            arrayOf(projectId.toString())
        ).use { c -> while (c.moveToNext()) rows.add(Pair(c.getLong(0), c.getLong(1))) }
        // One cache lookup for all furniture ids at once, keyed by id so the next step can match
        // each row.
        val furnitures = CacheHolder.instance!!.cacheManager.furnitures().furnitures(rows.map { it.second }).associateBy { it.id() }
        // Example: rows (7, 3) and (8, 5) with only furniture 3 in the cache yield a single
        // Configuration, for instance 7. Row order is kept.
        return rows.mapNotNull { (instanceId, furnitureId) -> furnitures[furnitureId]?.let { Configuration(it, instanceId) } }
    }

    /** The stored configuration of the instance [instanceId]; null when no project holds it. */
    fun find(instanceId: Long): Configuration? {
        // No row gives null without touching the cache; if several projects hold the instance, the
        // first row the query returns wins.
        val furnitureId = db().rawQuery(
            "SELECT furniture_id FROM project_configurations WHERE instance_id = ?", arrayOf(instanceId.toString())
        ).use { c -> if (c.moveToFirst()) c.getLong(0) else null } ?: return null
        return CacheHolder.instance!!.cacheManager.furnitures().furnitures(listOf(furnitureId)).firstOrNull()?.let { Configuration(it, instanceId) }
    }

    /** Replaces the configurations of the project [projectId]. */
    fun save(projectId: Long, configurations: List<Configuration>) {
        val db = db()
        // Deleting first makes save a replace: rows missing from the list are gone, and an empty
        // list clears the project.
        db.delete("project_configurations", "project_id = ?", arrayOf(projectId.toString()))
        // Configurations without furniture are not stored, since each row needs a furniture id.
        for (configuration in configurations.filter { it.hasFurniture() }) {
            db.execSQL(
                "INSERT INTO project_configurations (project_id, instance_id, furniture_id) VALUES (?, ?, ?)",
                arrayOf(projectId, configuration.instanceId(), configuration.furniture().id())
            )
        }
    }
}
