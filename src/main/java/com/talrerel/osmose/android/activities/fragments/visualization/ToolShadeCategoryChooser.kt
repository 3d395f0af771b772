/*
 * Builds the rows of shade categories for the ids of the chooser passed in the arguments, taking
 * the categories from the cache, and applies the one that the user taps. Each row is a TextView
 * inflated unattached and then added to the container. A tap stores the category in the
 * configurator's cache and asks a parent VisualizationMainFragment to hide the chooser.
 */
package com.talrerel.osmose.android.activities.fragments.visualization

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.ui.showcase.ScreenBase
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import com.talrerel.osmose.android.poldem.noeme.R
import com.talrerel.osmose.core.database.CacheHolder
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationViewCategoryChooser
import com.talrerel.osmose.core.model.objects.server.ShadeCategory
import com.talrerel.osmose.core.presentation.registry.Presenters

/**
 * The shade categories of the chooser under "tool_shade_category_chooser_item_key", beside the 3D
 * view: a tap on one makes it the configurator's selected shade category, which the shades' pages
 * narrow to, and closes the chooser.
 */
class ToolShadeCategoryChooser : BaseFragment<ToolShadeCategoryChooser.Binding>() {

    class Binding(root: View) : ScreenBase(root) {
        val categories: ViewGroup = findView(R.id.tool_shade_category_chooser_list)
    }

    override fun createViewHolder(root: View) = Binding(root)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflateView(inflater, container, savedInstanceState, R.layout.fragment_tool_shade_category_chooser)
        // The arguments must hold a ConfigurationViewCategoryChooser under this key, or the cast
        // throws.
        val chooser = requireArguments().getSerializable("tool_shade_category_chooser_item_key") as ConfigurationViewCategoryChooser
        runWithViewContent {
            // Needs CacheHolder's instance to exist; only the categories that the cache returns
            // for the chooser's ids get a row.
            for (category in CacheHolder.instance!!.cacheManager.shadeCategories().categories(chooser.categoryIds)) {
                // Inflated unattached so the container's layout params apply, then added
                // explicitly below.
                val item = inflater.inflate(R.layout.item_shade_category, categories, false) as TextView
                item.text = category.name()
                item.setOnClickListener { choose(category) }
                categories.addView(item)
            }
        }
        return root
    }

    private fun choose(category: ShadeCategory) {
        // The category is stored before the chooser closes; under a parent of another type the
        // chooser stays open.
        Presenters.configurator().controller.withCache { it.configurations.shadeCategory = category }
        (parentFragment as? VisualizationMainFragment)?.hideCategoryChooser()
    }
}
