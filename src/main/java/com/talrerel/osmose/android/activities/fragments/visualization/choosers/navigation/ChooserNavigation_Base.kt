package com.talrerel.osmose.android.activities.fragments.visualization.choosers.navigation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

/**
 * The navigation of one part chooser tab: it holds the tab's pages (categories, then items), the
 * first one at the bottom of its back stack.
 */
abstract class ChooserNavigation_Base : Fragment() {
    private val pending = ArrayList<(View) -> Unit>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(inflater.context)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        pending.toList().forEach { it(view) }
        pending.clear()
    }

    /** Runs [block] on the view now, or once it is created. */
    fun runWhenViewAvailable(block: (View) -> Unit) {
        val view = view
        if (view != null) block(view) else pending.add(block)
    }

    /** Runs [block] on the view, or [defaultValue] while there is none. */
    fun <R> runWithView(defaultValue: () -> R, block: (View, () -> R) -> R): R {
        val view = view ?: return defaultValue()
        return block(view, defaultValue)
    }

    /** One page back in the tab. */
    fun goBack() {
        if (isAdded && childFragmentManager.backStackEntryCount > 0) childFragmentManager.popBackStack()
    }

    /** Back to the tab's first page. */
    fun returnToMainMenu() {
        if (isAdded && childFragmentManager.backStackEntryCount > 0) {
            childFragmentManager.popBackStack(childFragmentManager.getBackStackEntryAt(0).id, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        }
    }
}

/** The accessories tab. */
class ChooserNavigationAccessories : ChooserNavigation_Base() {
    companion object {
        val CONTROLLER_KEY = com.talrerel.osmose.android.interfaces.controllers.Controller.ControllerKey.CHOOSER_ACCESSORIES
    }
}

/** The shades tab of a section (argument "TargetedSection"). */
class ChooserNavigationShades : ChooserNavigation_Base() {
    companion object {
        val CONTROLLER_KEY = com.talrerel.osmose.android.interfaces.controllers.Controller.ControllerKey.CHOOSER_SHADES
    }
}

/** The themes tab. */
class ChooserNavigationThemes : ChooserNavigation_Base() {
    companion object {
        val CONTROLLER_KEY = com.talrerel.osmose.android.interfaces.controllers.Controller.ControllerKey.CHOOSER_THEMES
    }
}

/** The targets tab, which lists the configurable targets still to choose. */
class ChooserNavigationTargets : ChooserNavigation_Base()

/** Nothing to do on a reselected tab without a view. */
class TabReselectDefault(private val navigation: ChooserNavigation_Base) : () -> Unit {
    override fun invoke() {}
}

/** A reselected tab goes back to its first page. */
class TabReselectAction(private val navigation: ChooserNavigation_Base) : (View, () -> Unit) -> Unit {
    override fun invoke(view: View, defaultValue: () -> Unit) {
        navigation.returnToMainMenu()
    }
}
