/*
 * Adds a shade category chooser fragment to the right toolbox container and hands it the chooser
 * object given at construction through its arguments bundle.
 */
package com.talrerel.osmose.android.activities.fragments.visualization

import android.os.Bundle
import androidx.fragment.app.FragmentManager
import com.talrerel.osmose.android.poldem.noeme.R
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationViewCategoryChooser

class AddShadeChooser(
    private val chooser: ConfigurationViewCategoryChooser
) : Function2<VisualizationCallbacks, FragmentManager, Unit> {
    override fun invoke(callbacks: VisualizationCallbacks, manager: FragmentManager) {
        val fragment = ToolShadeCategoryChooser()
        val bundle = Bundle()
        // The chooser goes in as a Serializable under this key, so the fragment must read it back
        // under the same key.
        bundle.putSerializable("tool_shade_category_chooser_item_key", chooser)
        fragment.arguments = bundle

        // The tag lets RemoveShadeChooser find and remove this fragment later.
        callbacks.beginToolboxTransaction(manager, false, false)
            .add(
                R.id.visualization_toolbox_right_container,
                fragment,
                "tool_shade_category_chooser_fragment_tag"
            )
            .commitNow()
    }
}
