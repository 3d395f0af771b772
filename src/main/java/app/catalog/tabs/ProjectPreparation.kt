/*
 * Builds recap items by running ProjectRecapBuilder inside a Completable, then sends completion to
 * ProjectPreparationDone and failure to ProjectErrorHandler.
 */
package app.catalog.tabs

import com.talrerel.osmose.core.model.objects.runtime.Project
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.disposables.Disposable

class ProjectPreparation(
        val manager: ChooserHolder,
        val items: MutableList<Any>,
        val project: Project
) : Function0<Disposable> {

    /**
     * Without subscribeOn, invoke() returns only after the items are built or the error is
     * handled.
     */
    override fun invoke(): Disposable =
            Completable.fromAction(ProjectRecapBuilder(manager, items))
                    .subscribe(
                            ProjectPreparationDone(this),
                            ProjectErrorHandler<Any>(this)
                    )
}
