/*
 * Keeps each project's tags as rows of a name and a numeric category, creating the table lazily on
 * first access. save() deletes a project's rows and inserts the given tags, and tags() rebuilds
 * the tags of one project. names() lists every distinct tag name of one category across all
 * projects.
 */
package core.datalayer.local

import com.talrerel.osmose.core.model.objects.runtime.LocalTag
import core.datalayer.DataCache
import core.datalayer.DataLayer

/** The tags of the user's projects on this device, in the `project_tags` table. */
class LocalTagData(owner: DataCache) : DataLayer(owner) {
    /**
     * Set after the first CREATE TABLE, so each instance runs the statement once.
     */
    private var tableReady = false

    private fun db() = owner.database.db.also {
        if (!tableReady) {
            it.execSQL("CREATE TABLE IF NOT EXISTS project_tags (project_id INTEGER, name TEXT, category INTEGER)")
            tableReady = true
        }
    }

    fun tags(projectId: Long): List<LocalTag> {
        val tags = ArrayList<LocalTag>()
        // Rows come back in no set order, and tags stored twice come back as separate tags.
        db().rawQuery("SELECT name, category FROM project_tags WHERE project_id = ?", arrayOf(projectId.toString()))
            .use { c -> while (c.moveToNext()) tags.add(LocalTag(c.getString(0), c.getInt(1))) }
        return tags
    }

    /** The distinct names of the tags of [category] on all projects. */
    fun names(category: LocalTag.ProjectTagCategory): List<String> {
        val names = ArrayList<String>()
        // Matches on category.dbValue, so the category number that save stores must be that value.
        // Names sort by SQLite's default binary collation, which puts uppercase before lowercase.
        db().rawQuery("SELECT DISTINCT name FROM project_tags WHERE category = ? ORDER BY name", arrayOf(category.dbValue.toString()))
            .use { c -> while (c.moveToNext()) names.add(c.getString(0)) }
        return names
    }

    /** Replaces the tags of the project [projectId]. */
    fun save(projectId: Long, tags: List<LocalTag>) {
        val db = db()
        // Deleting first makes save a replace; an empty list removes all of the project's tags.
        db.delete("project_tags", "project_id = ?", arrayOf(projectId.toString()))
        for (tag in tags) {
            db.execSQL("INSERT INTO project_tags (project_id, name, category) VALUES (?, ?, ?)", arrayOf(projectId, tag.name(), tag.category))
        }
    }
}
