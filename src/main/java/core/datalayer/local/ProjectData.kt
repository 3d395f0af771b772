/*
 * Reads and writes the user's projects in a local table and assembles each Project with the
 * configurations and tags that ConfigurationData and LocalTagData hold under the same project id.
 * Every read goes through query(), which loads the rows and then fills each project from the two
 * other stores. Every write ends by pushing Unit into changes, which makes live observeProjects
 * streams run projects() again. saveProject and deleteProjects also rewrite the two other stores
 * for the id, so all three stay in step.
 */
package core.datalayer.local

import android.content.ContentValues
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d
import com.talrerel.osmose.core.model.objects.runtime.ItemSorting
import com.talrerel.osmose.core.model.objects.runtime.Project
import com.talrerel.osmose.core.model.objects.runtime.search.generic.projects.ProjectSearch
import core.datalayer.DataCache
import core.datalayer.DataLayer
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.processors.BehaviorProcessor
import java.util.Date

/**
 * The user's projects, kept on this device in the `projects` table of the local database, with
 * their configurations ([ConfigurationData]) and tags ([LocalTagData]). The catalog download
 * leaves these tables alone.
 */
class ProjectData(owner: DataCache) : DataLayer(owner) {

    /** Ticks once at start and after each change, so that observers read the projects again. */
    private val changes = BehaviorProcessor.createDefault(Unit)
    private var tableReady = false

    private fun db() = owner.database.db.also {
        if (!tableReady) {
            it.execSQL("CREATE TABLE IF NOT EXISTS projects (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, mode3d TEXT, last_update INTEGER, main_photo TEXT)")
            tableReady = true
        }
    }

    /**
     * The projects in the order of [ItemSorting], only those matching [search] when it is given;
     * with [live], again after each change.
     */
    fun observeProjects(live: Boolean, search: ProjectSearch?): Flowable<List<Project>> =
        (if (live) changes else Flowable.just(Unit)).map { projects(search) }

    /**
     * Loads all projects, then filters and sorts them in memory; each load also reads every
     * project's configurations and tags.
     */
    fun projects(search: ProjectSearch?): List<Project> =
        query(null).filter { search == null || search.matches(it) }.sortedWith(ItemSorting.projectComparator())

    /**
     * Uses the same load path with a WHERE on the id, so the result carries its configurations and
     * tags; null when no row has the id.
     */
    fun findProject(id: Long): Project? = query(id).firstOrNull()

    private fun query(id: Long?): List<Project> {
        val projects = ArrayList<Project>()
        // The id is bound as a parameter only when it is given; otherwise the argument array is
        // empty and every row is read.
        db().rawQuery(
            "SELECT id, name, mode3d, last_update, main_photo FROM projects" + (if (id != null) " WHERE id = ?" else ""),
            listOfNotNull(id?.toString()).toTypedArray()
        ).use { c ->
            while (c.moveToNext()) {
                projects.add(Project(c.getLong(0), c.getString(1)).apply {
                    // valueOf throws on a null column or on a name that no constant has, so the
                    // stored text must be a constant name, as saveProject writes it.
                    mode3d = Mode3d.valueOf(c.getString(2))
                    // last_update holds epoch milliseconds, as saveProject stores Date.time.
                    lastUpdateDate = Date(c.getLong(3))
                    mainPhotoPath = c.getString(4)
                })
            }
        }
        // Filled after the cursor is closed, with one configuration query and one tag query per
        // project.
        projects.forEach { project ->
            owner.getConfigurations().configurations(project.id()).forEach(project::addConfiguration)
            project.tags.addAll(owner.getLocalTags().tags(project.id()))
        }
        return projects
    }

    /** Stores [project] with its configurations and tags; a project with id 0 is new. Returns its id. */
    fun saveProject(project: Project): Long {
        val values = ContentValues().apply {
            // Only a known id is put. With id 0 the column is left out so AUTOINCREMENT assigns
            // one; with an existing id, CONFLICT_REPLACE overwrites that row.
            if (project.id() != 0L) put("id", project.id())
            put("name", project.name())
            put("mode3d", project.mode3d.name)
            put("last_update", project.lastUpdateDate.time)
            put("main_photo", project.mainPhoto())
        }
        // The returned row id, which is new for a new project, becomes the key the two other
        // stores save under.
        val id = db().insertWithOnConflict("projects", null, values, android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE)
        owner.getConfigurations().save(id, project.allConfigurations())
        owner.getLocalTags().save(id, project.tags)
        // Signalled only after all three stores are written, so live observers read a complete
        // project.
        changes.onNext(Unit)
        return id
    }

    /** Deletes the projects of [ids], and hands on each id once it is deleted. */
    fun deleteProjects(ids: List<Long>): Flowable<Long> = Flowable.defer {
        // Deferred, so nothing is deleted until the Flowable is subscribed, and the deletes run
        // again on each subscription. All deletes finish before any id is emitted.
        for (id in ids) {
            db().delete("projects", "id = ?", arrayOf(id.toString()))
            // Saving an empty list clears the project's configurations and tags.
            owner.getConfigurations().save(id, emptyList())
            owner.getLocalTags().save(id, emptyList())
        }
        changes.onNext(Unit)
        Flowable.fromIterable(ids)
    }
}
