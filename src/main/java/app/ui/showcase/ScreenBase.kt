package app.ui.showcase

import android.content.Context
import android.content.res.Resources
import android.os.Bundle
import android.view.View
import androidx.annotation.CallSuper
import androidx.annotation.IdRes
import com.talrerel.osmose.android.poldem.noeme.R

/**
 * View / Convenience wrapper for screens.
 */
abstract class ScreenBase(
    val root: View
) {
    /**
     * These values are read once at construction, so later configuration changes are not reflected
     * until a new screen is built.
     */
    val context: Context = root.context
    val resources: Resources = context.resources
    val menuAtBottom: Boolean = resources.getBoolean(R.bool.configurator_menu_bottom_ui)
    val isTablet: Boolean = resources.getBoolean(R.bool.is_tablet)
    val isLandscape: Boolean = resources.getBoolean(R.bool.is_landscape)

    /**
     * The cast to T is unchecked; a wrong type fails at the use site, and a missing id returns
     * null.
     */
    fun <T : View?> findView(@IdRes id: Int): T {
        return root.findViewById(id)
    }

    /**
     * Alternative lifecycle methods, not related to Content View lifecycle.
     */
    @CallSuper
    open fun onCreate2(savedInstanceState: Bundle?) {
        onViewCreated(savedInstanceState)
    }

    /** The screen's views are bound (the name the chooser's holders use). */
    open fun onViewCreated(savedInstanceState: Bundle?) {}

    /** The screen's views are going (the name the chooser's holders use). */
    open fun onViewDestroyed() {}

    /**
     * Overrides must call super, as enforced by CallSuper.
     */
    @CallSuper
    open fun onStart2() {

    }

    /**
     * Called when the screen's views are destroyed; overrides drop what they hold on them.
     */
    @CallSuper
    open fun destroy() {
        onViewDestroyed()
    }
}
