/*
 * Callback that returns the RecyclerView it was built with, for whatever screen it is given.
 */
package app.catalog.multi

import androidx.recyclerview.widget.RecyclerView
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import app.ui.showcase.ScreenBase

class RecyclerViewGetter(
    val fragment: BaseFragment<*>,
    val recyclerView: RecyclerView,
) : (ScreenBase) -> RecyclerView {
    override fun invoke(p1: ScreenBase) = recyclerView
}
