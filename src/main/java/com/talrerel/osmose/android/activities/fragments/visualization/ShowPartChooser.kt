/*
 * Opens a part chooser for the given toolbox target in the right toolbox container. It either
 * retargets the existing chooser or replaces the container's content with a new one.
 */
package com.talrerel.osmose.android.activities.fragments.visualization

import android.os.Bundle
import androidx.fragment.app.FragmentManager
import com.talrerel.osmose.core.presentation.presenters.configurator.toolbox.ToolboxTarget as ConfigurationToolboxTarget
import com.talrerel.osmose.android.activities.fragments.visualization.choosers.Chooser_Container
import com.talrerel.osmose.android.poldem.noeme.R

class ShowPartChooser(
    private val target: ConfigurationToolboxTarget
) : Function2<VisualizationCallbacks, FragmentManager, Unit> {
    override fun invoke(callbacks: VisualizationCallbacks, manager: FragmentManager) {
        // Only a reusable target looks up the existing chooser. A non-reusable target always gets
        // a fresh fragment, even when a chooser is already showing.
        val fragment = if (target.isReusable) {
            manager.findFragmentByTag("PartChooserFragmentTag")
        } else {
            null
        }
        // An existing fragment under the tag must be a Chooser_Container or the cast throws.
        // openTarget then switches it to the new target without any transaction.
        fragment?.let {
            (it as Chooser_Container).openTarget(target)
        } ?: run {
            val bundle = Bundle()
            bundle.putSerializable("ToolChooserTargetKey", target)
            // Unlike the add used elsewhere, replace removes whatever the right container holds,
            // such as settings, videos or a shade chooser, before it adds the new chooser.
            callbacks.beginToolboxTransaction(manager, false, false)
                .replace(
                    R.id.visualization_toolbox_right_container,
                    Chooser_Container().apply {
                        arguments = bundle
                    },
                    "PartChooserFragmentTag"
                )
                .commitNow()
        }
    }
}
