/*
 * Returns the stored RecyclerView for any screen passed in.
 */
package app.catalog.multi

import androidx.recyclerview.widget.RecyclerView
import app.ui.showcase.ScreenBase

class RecyclerViewProvider(
    val recyclerView: RecyclerView,
) : (ScreenBase) -> RecyclerView {
    override fun invoke(p1: ScreenBase) = recyclerView
}
