/*
 * Wraps two product actions as jobs run through a DialogHelper, each under a key built from the
 * product's id. Toggling a bookmark delegates to BookmarkStorage and hands the new state to done.
 * Visualizing looks the product up in the data cache and launches a furniture project with it.
 * Both actions report errors to their failed callback instead of throwing.
 */
package app.lib.common.android.utils

import android.app.Activity
import app.client.lib.common.model.helpers.DialogHelper
import app.internal.configurator.core.services.project.ProjectRequest
import app.internal.configurator.core.services.util.ProjectLauncher
import app.lib.common.core.database.storage.BookmarkStorage
import com.talrerel.osmose.core.model.objects.server.Furniture
import core.datalayer.DataCache
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers

/** The bookmark button of a product. */
object BookmarkActions {
    /** Bookmarks [furniture] or removes its bookmark, then tells [done] whether it is bookmarked now. */
    fun toggle(furniture: Furniture, tasks: DialogHelper, done: (Boolean) -> Unit, failed: (Throwable) -> Unit) =
        tasks.execute("BOOKMARK_${furniture.id()}") {
            // fromCallable holds BookmarkStorage.toggle back until subscription, so the preference
            // change happens inside the job. Its Boolean, true when the product is now bookmarked,
            // goes to done.
            Single.fromCallable { BookmarkStorage.toggle(furniture.id()) }.subscribe(done, failed)
        }
}

/** What can be done with a product from a list. */
object FurnitureOperations {
    /** Finds the product [id] and hands it to the 3D configurator. */
    fun visualize(activity: Activity, tasks: DialogHelper, id: Long, failed: (Throwable) -> Unit) =
        tasks.execute("VISUALIZE_$id") {
            // firstOrError turns the lookup into a Single of its first emission, so an id with no
            // match reaches failed as an error. The lookup runs on the io scheduler, and the
            // project launch then runs on the main thread.
            DataCache.instance.getFurnitures().byIds(listOf(id)).firstOrError()
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe({ furniture ->
                    ProjectLauncher.launch(ProjectRequest().also {
                        // Marks the request as a furniture load; the furniture itself is set on
                        // the next line.
                        it.loadType = ProjectRequest.LoadType.FURNITURE
                        it.furniture = furniture
                    })
                }, failed)
        }
}
