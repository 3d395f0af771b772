/*
 * Rx error callback for the category's furniture read: the failure goes to ShowErrorTask on the
 * fragment's activity, and requireActivity throws if the fragment is no longer attached.
 */
package app.catalog.multi

import com.talrerel.osmose.android.activities.fragments.catalog.CatalogParametricItemCountOptissimeFragment
import com.talrerel.osmose.android.util.ShowErrorTask
import io.reactivex.rxjava3.functions.Consumer

/** A failed read of the category's furnitures shows its error. */
class FurnitureErrorHandler(private val fragment: CatalogParametricItemCountOptissimeFragment) : Consumer<Throwable> {
    override fun accept(error: Throwable) = ShowErrorTask(fragment.requireActivity(), error).run()
}
