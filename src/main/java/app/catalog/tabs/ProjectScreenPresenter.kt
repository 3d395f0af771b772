/*
 * Controller that passes its lifecycle calls on to the core screens and runs queued UI actions on
 * the main thread. bind subscribes to eventQueue through dialogHelper, marks the controller
 * started, registers it with CallbackDispatcher, then binds and refreshes the screens; unbind
 * undoes these steps and disposes the subscription. Screen variables go through the Bundle, keyed
 * by each ScreenVariable's name. onStart and the dialog actions need a bound activity.
 */
package app.catalog.tabs

import android.os.Bundle
import app.base.BaseActivity
import app.callbacks.CallbackDispatcher
import app.controllers.BoundCallbackDelegate
import com.talrerel.osmose.android.interfaces.controllers.Controller.ControllerKey
import app.ui.visualization.callbacks.ToolbarBinding
import core.app.Core
import app.client.lib.common.model.helpers.DialogHelper
import core.screen.ScreenVariable
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.subjects.PublishSubject
import io.reactivex.rxjava3.subjects.Subject
import java.io.Serializable

class ProjectScreenPresenter(
    instanceKey: ControllerKey
) : AbstractController(instanceKey), BoundCallbackDelegate {

    private val dialogHelper = DialogHelper()

    /**
     * Serialized so actions can be pushed from any thread; being a PublishSubject, it drops
     * anything sent while no subscription exists.
     */
    val eventQueue: Subject<() -> Unit> = PublishSubject.create<() -> Unit>().toSerialized()

    internal val toolbarBinding = ToolbarBinding()

    override fun exit() = Unit

    /** Shows the configurator's state again on its screens. */
    fun refresh() = Core.get().screens().refresh(null)

    override fun onStartedChanged(started: Boolean) {
        this.started = started
    }

    override fun unbind() {
        Core.get().screens().unbind()
        CallbackDispatcher.unbindCallbackDelegate(this)
        dialogHelper.disposeAll()
        super.unbind()
    }

    override fun isActive(): Boolean = started && Core.get().isReady()

    override fun onStart() {
        toolbarBinding.bindTo(navigationItem!!.overlayView)
        Core.get().screens().onStart()
    }

    override fun onStop() {
        toolbarBinding.detach()
        Core.get().screens().onStop()
    }

    override fun onResume() {
        Core.get().screens().onResume()
    }

    override fun onPause() {
        Core.get().screens().onPause()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Screen variables
        val savedValues: MutableMap<ScreenVariable, Serializable>? = savedInstanceState?.let {
            // Only variables that have a value in the bundle are restored; a null bundle passes
            // null to restoreVariables.
            ScreenVariable.values().mapNotNull { variableToRestore ->
                it.getSerializable(variableToRestore.name)?.let { serializable ->
                    variableToRestore to serializable
                }
            }.toMap(mutableMapOf())
        }
        Core.get().screens().restoreVariables(savedValues)
    }

    override fun onSaveState(outState: Bundle) {
        super.onSaveState(outState)

        // Screen variables
        val mapToSave = mutableMapOf<ScreenVariable, Serializable>()
        Core.get().screens().saveVariables(mapToSave)
        // Each entry the screens fill in is written under its variable's name, the key onCreate
        // reads back.
        mapToSave.forEach { outState.putSerializable(it.key.name, it.value) }
    }

    override fun bind(activity: BaseActivity) {
        super.bind(activity)

        dialogHelper.register("ORDERED_EVENTS") {
            eventQueue
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ActionRunner)
        }
        // Set before the screens bind and refresh, so isActive can already be true during that
        // first refresh if the core is ready.
        started = true
        CallbackDispatcher.bindCallbackDelegate(this)
        Core.get().screens().bind()
        Core.get().screens().refresh(null)
    }
}
