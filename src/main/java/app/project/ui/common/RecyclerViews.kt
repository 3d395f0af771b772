/*
 * Connects a RecyclerView to an adapter using a grid layout.
 */
package app.project.ui.common

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

object RecyclerViews {
    /** Shows [adapter] in [recyclerView] on [columns] columns, its changes animated when [animated]. */
    @JvmStatic
    fun setup(recyclerView: RecyclerView, adapter: RecyclerView.Adapter<*>, animated: Boolean, columns: Int) {
        recyclerView.layoutManager = GridLayoutManager(recyclerView.context, columns)
        // A null item animator turns off the default change animations. When animated is true, the
        // existing animator is left in place.
        if (!animated) recyclerView.itemAnimator = null
        recyclerView.adapter = adapter
    }
}
