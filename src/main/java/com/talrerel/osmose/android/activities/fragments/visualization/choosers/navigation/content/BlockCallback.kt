/*
 * Called as a plain function once the sections have been built. It runs block before scheduling
 * the loading view's hide, so the filled list is already in place when the loader goes away.
 */
package com.talrerel.osmose.android.activities.fragments.visualization.choosers.navigation.content

import com.talrerel.osmose.core.model.interfaces.Optionable

/**
 * Shows the sections that a chooser page built: runs its [block] (which fills the page's list)
 * and hides the page's loading view. [options] are the options of the shown sections.
 */
internal class BlockCallback(
    val options: List<Optionable>,
    private val block: () -> Unit,
    private val loader: Chooser_Base.SectionsLoader,
    private val holder: Chooser_Base.ChooserViewHolder
) : () -> Unit {
    override fun invoke() {
        block()
        holder.loadingView.scheduleHide()
    }
}
