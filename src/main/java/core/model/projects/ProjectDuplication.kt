/*
 * Copies a project into a new Project with id 0 and stores it through the project data layer,
 * inside a block handed to the runner.
 */
package core.model.projects

import app.client.lib.common.model.helpers.DialogHelper
import com.talrerel.osmose.core.model.objects.runtime.Project
import core.datalayer.DataCache
import core.datalayer.local.ProjectData
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.functions.Consumer
import java.util.Date

/** Stores a copy of a project as a new project. */
object ProjectDuplication {

    /** Runs the copy of [project] in [runner]; a failure goes to [onError]. */
    fun duplicate(runner: DialogHelper, onError: Consumer<Throwable>, project: Project) {
        runner.execute(ProjectDuplication) {
            // fromAction runs the body when subscribed, on the subscribing thread since no
            // scheduler is set; success is ignored and errors go to onError.
            Completable.fromAction {
                // Id 0 makes saveProject insert a new row with a new id; the name is kept as it
                // is.
                val copy = Project(0L, project.name())
                // Each configuration goes through copy() before it is added, while the tags list
                // receives the same tag objects.
                project.allConfigurations().forEach { copy.addConfiguration(it.copy()) }
                copy.tags.addAll(project.tags)
                copy.mode3d = project.mode3d
                copy.mainPhotoPath = project.mainPhoto()
                // The copy is stamped with the current time rather than the original's date.
                copy.lastUpdateDate = Date()
                (DataCache.instance.getData(DataCache.DataLayerType.PROJECTS) as ProjectData).saveProject(copy)
            }.subscribe({}, onError)
        }
    }
}
