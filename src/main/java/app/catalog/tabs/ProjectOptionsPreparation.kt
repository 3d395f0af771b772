/*
 * Builds recap items by running ProjectRecapBuilder inside a Completable, then sends completion to
 * ProjectOptionsDone and failure to PreparationErrorHandler.
 */
package app.catalog.tabs

import com.talrerel.osmose.core.logic.data.options.ProjectOptions
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.disposables.Disposable

class ProjectOptionsPreparation(
        val manager: ChooserHolder,
        val items: MutableList<Any>,
        val options: ProjectOptions
) : Function0<Disposable> {

    /**
     * No scheduler is applied, so the builder runs on the calling thread during subscribe.
     */
    override fun invoke(): Disposable =
            Completable.fromAction(ProjectRecapBuilder(manager, items))
                    .subscribe(
                            ProjectOptionsDone(this),
                            PreparationErrorHandler<Any>(this)
                    )
}
