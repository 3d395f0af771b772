/*
 * Makes the same call as FragmentManagerAction with the arguments in another order: invoking it
 * hands the block and the afterAttach flag to runWhenStarted.
 */
package com.talrerel.osmose.android.activities.fragments

import androidx.fragment.app.FragmentManager
import app.ui.showcase.ScreenBase

/** Keeps [block] for [fragment]'s next start, when its view was not ready yet. */
class FragmentManagerRetry<V : ScreenBase>(
    private val fragment: BaseFragment<V>,
    private val afterAttach: Boolean,
    private val block: V.(FragmentManager) -> Unit
) : () -> Unit {
    override fun invoke() {
        fragment.runWhenStarted(afterAttach, block)
    }
}
