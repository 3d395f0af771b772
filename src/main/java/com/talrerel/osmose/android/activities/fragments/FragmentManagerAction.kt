/*
 * A deferred action: invoking it asks the fragment to run the block once started, passing the
 * afterAttach flag unchanged to runWhenStarted.
 */
package com.talrerel.osmose.android.activities.fragments

import androidx.fragment.app.FragmentManager
import app.ui.showcase.ScreenBase

/** Runs [block] with [fragment]'s child fragment manager on its ready view (after its layout when [afterAttach]). */
class FragmentManagerAction<V : ScreenBase>(
    private val fragment: BaseFragment<V>,
    private val block: V.(FragmentManager) -> Unit,
    private val afterAttach: Boolean
) : () -> Unit {
    override fun invoke() {
        fragment.runWhenStarted(afterAttach, block)
    }
}
