/*
 * Base for controllers bound to a BaseActivity. attach registers a lifecycle observer that
 * forwards start and resume to the open hooks and drops the activity on destroy. Subclasses
 * override onStart, onResume and the save and restore hooks. uniqueTag prefixes names with the
 * instance key, so two controllers on one screen get distinct tags.
 */
package app.client.main.android.ui.controllers

import android.os.Bundle
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import app.base.BaseActivity
import app.client.main.android.contracts.controllers.instance.InstanceKey
import com.talrerel.osmose.android.activities.fragments.BaseFragment

/**
 * A controller that its screen ([activity]) owns under [instanceKey]: it follows the screen's
 * start and resume, and names its dialogs apart from other controllers' ones.
 */
abstract class BaseController(val instanceKey: InstanceKey) {
    /**
     * Null before attach and after the host is destroyed, so callers must check it.
     */
    var activity: BaseActivity? = null
        private set
    var initialized = false
    protected var openingMode = BaseFragment.OpeningMode.NORMAL
        private set

    /** Binds the controller to [host] until it is destroyed. */
    fun attach(host: BaseActivity) {
        activity = host
        // A screen already resumed (a recap added in a transaction) is caught up at once: no
        // pending transaction is run inside the one that runs.
        var resumedBefore = !host.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)
        // addObserver replays the lifecycle events up to the host's current state at once, so a
        // started or resumed host calls the hooks during attach.
        host.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onStart(owner: LifecycleOwner) = this@BaseController.onStart()

            override fun onResume(owner: LifecycleOwner) {
                // Dialogs shown at start are committed first, so resuming finds them.
                if (resumedBefore) host.supportFragmentManager.executePendingTransactions()
                // From here on every resume runs the pending transactions. For example, a
                // controller attached to a resumed host skips them on the replayed first resume
                // and runs them on the next one.
                resumedBefore = true
                this@BaseController.onResume()
            }

            override fun onDestroy(owner: LifecycleOwner) {
                // The observer stays registered; only the reference to the host is dropped.
                activity = null
            }
        })
    }

    fun setOpeningMode(mode: BaseFragment.OpeningMode) {
        openingMode = mode
    }

    fun isInitialized(): Boolean = initialized

    /**
     * The key's toString, then a dash, then the name.
     */
    fun uniqueTag(name: String): String = "$instanceKey-$name"

    open fun onStart() {}

    open fun onResume() {}

    open fun onSaveInstanceState(outState: Bundle) {}

    open fun onRestoreInstanceState(savedInstanceState: Bundle?) {}
}
