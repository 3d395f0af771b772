/*
 * Gives fragments a view holder built by createViewHolder, plus a way to run work against it only
 * while it is loaded. Actions asked for before the view exists are queued and sent again in
 * onStart. Actions asked for while it exists are posted on handler and checked again when they
 * run. onStop cancels everything posted. onAttach registers the fragment with the host
 * AppController as a prioritized listener and reads the opening mode and targeted controller that
 * putOpeningArgs stored in the arguments. The opening mode then decides whether titles and toolbar
 * behaviour go to the drawer content or to the main toolbar.
 */
package com.talrerel.osmose.android.activities.fragments

import android.content.Context
import android.content.res.Resources
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.talrerel.osmose.android.poldem.noeme.R
import app.base.ToolbarBehavior
import app.client.lib.android.interfaces.base.AppController
import app.client.lib.android.interfaces.base.PrioritizedListener
import com.talrerel.osmose.android.interfaces.controllers.Controller.ControllerKey
import app.project.ui.BackgroundStyler
import app.client.lib.android.util.LayoutListener
import app.ui.showcase.ContentHolder
import app.ui.showcase.ScreenBase
import ui.recycler.RecyclerBuilder
import app.analytics2.RefreshTarget
import app.client.lib.common.model.helpers.DialogHelper
import java.lang.reflect.Field

abstract class BaseFragment<ViewContent : ScreenBase> : Fragment(),
    PrioritizedListener, DefaultLifecycleObserver {
    /**
     * Every posted action and the delayed help run through this handler, which lets onStop drop
     * them all with a single call.
     */
    val handler = Handler()
    private val onReadyAction: () -> Unit = { onFragmentReady() }
    /**
     * Holds blocks asked for while no view was loaded. onStart copies both lists, clears them and
     * sends each block again; the afterAttach flag is not kept.
     */
    private val pendingStartActions = ArrayList<ViewContent.(FragmentManager) -> Unit>()
    private val pendingStopActions = ArrayList<ViewContent.(FragmentManager) -> Unit>()
    /**
     * Each builder is applied when added and detached in onDestroy.
     */
    private val recyclers = mutableSetOf<RecyclerBuilder>()
    protected val stateTracker = DialogHelper()
    protected val viewContainer = ContentHolder<ViewContent>()

    enum class OpeningMode {
        DRAWER,
        NORMAL
    }

    protected var controllerProvider: AppController? = null
    protected var openingMode = OpeningMode.NORMAL
    protected var targetedController: ControllerKey? = null

    var creationTime: Long = 0
    /**
     * Stays -1 until the host assigns a priority in onAttach or onCreate restores a saved one.
     */
    private var listenerPriority = -1

    protected val isConfiguratorMenuBottom: Boolean
        get() = resources.getBoolean(R.bool.configurator_menu_bottom_ui)

    protected val isLandscape: Boolean
        get() = resources.getBoolean(R.bool.is_landscape)

    protected val isTablet: Boolean
        get() = resources.getBoolean(R.bool.is_tablet)

    /**
     * If a view is loaded, the block is posted; when it runs and the view is still loaded, it runs
     * either after the next layout (afterAttach) or at once. If no view is loaded, the block is
     * queued until onStart.
     */
    fun runWhenStarted(
        afterAttach: Boolean = false,
        block: ViewContent.(FragmentManager) -> Unit
    ) = runIfViewReady(
        {
            if (afterAttach) {
                runWhenLaidOut { block(childFragmentManager) }
            } else {
                runWithViewContent { block(childFragmentManager) }
            }
        },
        { pendingStartActions.add(block) }
    )

    fun runWhenStopped(
        afterAttach: Boolean = false,
        block: ViewContent.(FragmentManager) -> Unit
    ) = runIfViewReady(
        {
            if (afterAttach) {
                runWhenLaidOut { block(childFragmentManager) }
            } else {
                runWithViewContent { block(childFragmentManager) }
            }
        },
        { pendingStopActions.add(block) }
    )

    fun runWithViewContent(block: ViewContent.() -> Unit) {
        runIfViewAvailable({}, { block() })
    }

    /**
     * content!! throws when nothing is loaded. The callback checks availability again, because the
     * view may be gone once layout finishes.
     */
    protected fun runWhenLaidOut(block: ViewContent.() -> Unit) {
        val onLaidOut = { runIfViewAvailable({}, { block() }) }
        val root = viewContainer.content!!.root
        if (root != null) {
            BackgroundStyler.onLaidOut(root, LayoutListener(viewContainer, onLaidOut))
        }
    }

    protected fun runWhenViewAvailable(block: ViewContent.() -> Unit) {
        // The fallback is null, so a block asked for without a loaded view, or whose view is gone
        // by the time the post runs, is dropped rather than queued.
        runIfViewReady({ runIfViewAvailable({}, { block() }) }, null)
    }

    override fun onAttach(context: Context) {
        // Set before super so the time covers the whole attach.
        creationTime = System.currentTimeMillis()
        super.onAttach(context)
        val arguments = arguments

        // A host that is not an AppController is tolerated: the cast fails, the error is printed
        // and controllerProvider stays null, so the host-dependent helpers do nothing.
        try {
            controllerProvider = context as AppController
            listenerPriority = controllerProvider!!.listenerPriority()
            controllerProvider!!.addListener(this)
        } catch (ex: ClassCastException) {
            System.err.println("Base controller functionnality not available, implement BaseActivityInterface if necessary")
        }

        if (arguments != null) {
            // A missing or null entry falls back to NORMAL; a missing controller key leaves
            // targetedController null.
            openingMode = arguments.getSerializable(BaseFragmentOPENING_MODE_KEY) as OpeningMode?
                ?: OpeningMode.NORMAL
            targetedController = arguments.getSerializable(BaseFragmentTARGETED_CONTROLLER_KEY) as ControllerKey?
        }
    }

    protected fun inflateView(
        inflater: LayoutInflater, group: ViewGroup?,
        bundle: Bundle?, @LayoutRes viewId: Int
    ): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val rootView = inflater.inflate(viewId, group, false)
        bindViewContainer(rootView, bundle)

        return rootView
    }

    protected fun bindViewContainer(view: View, bundle: Bundle?) {
        // The holder loads the view and calls createViewHolder with it; the runIf helpers check
        // the loaded state this sets.
        viewContainer.load(view, bundle) { createViewHolder(it) }
    }

    protected fun addRecycler(recyclerBuilder: RecyclerBuilder) {
        // Registered before apply, so even a builder whose apply throws is detached in onDestroy.
        recyclers.add(recyclerBuilder)
        recyclerBuilder.apply()
    }

    protected open val isHelpSuppressed: Boolean
        get() = false

    protected fun commitChildTransaction(block: (FragmentTransaction) -> Unit) {
        // Uses runWhenStopped with afterAttach, so the transaction is committed on a later message
        // after layout. Without a view it waits in pendingStopActions until onStart.
        runWhenStopped(true) {
            val transaction = childFragmentManager.beginTransaction()
            block(transaction)
            transaction.commit()
        }
    }

    abstract fun createViewHolder(root: View): ViewContent

    override fun isInDrawer(): Boolean {
        return openingMode == OpeningMode.DRAWER
    }

    override fun isFullscreen(): Boolean {
        return false
    }

    override fun isNavigable(): Boolean {
        return true
    }

    override fun isBlocking(): Boolean {
        return false
    }

    override fun getListenerPriority(): Int {
        return listenerPriority
    }

    override fun setListenerPriority(listenerPriority: Int) {
        this.listenerPriority = listenerPriority
    }

    override fun compareTo(other: PrioritizedListener): Int {
        // The arguments are swapped so that higher priorities sort first. With this at 5 and other
        // at 2, compare(2, 5) gives -1 and this comes first. Equal priorities are split by hash
        // code, so two listeners compare as 0 only when their hash codes match.
        var result = Integer.compare(other.getListenerPriority(), listenerPriority)
        if (result == 0) {
            result = Integer.compare(other.hashCode(), hashCode())
        }

        return result
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super<Fragment>.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            // Restores the priority saved in onSaveInstanceState; the current value is the default
            // if the key is absent.
            listenerPriority =
                savedInstanceState.getInt(BaseFragmentGLOBAL_LISTENER_PRIORITY, listenerPriority)
        }

        // Registering as an observer is what makes the lifecycle call onStart(owner), which drains
        // the queued actions.
        lifecycle.addObserver(this)
    }

    override fun onCreateAnimation(
        transit: Int,
        enter: Boolean,
        nextAnim: Int
    ): Animation? {
        var animation: Animation? = null
        val parentFragment = parentFragment

        // Applies only when this fragment is leaving because its parent is being removed;
        // otherwise the default animation is used.
        if (!enter && parentFragment != null && parentFragment.isRemoving) {
            // Keeps this child visible for as long as the parent's own exit animation runs.
            animation = AlphaAnimation(1F, 1F)

            // 250 ms is kept whenever the parent's exit animation cannot be read.
            var durationMillis: Long = 250L
            try {
                // Reads the parent's private mAnimationInfo and its mNextAnim id by reflection. An
                // id that names no animation makes loadAnimation throw
                // Resources.NotFoundException, which is caught and leaves the 250 ms.
                val childFragment = Fragment::class.java.getDeclaredField("mAnimationInfo")
                childFragment.isAccessible = true

                val animationInfo = childFragment.get(parentFragment)
                if (animationInfo != null) {
                    val nextAnimationField: Field =
                        animationInfo.javaClass.getDeclaredField("mNextAnim")

                    nextAnimationField.isAccessible = true

                    val children = nextAnimationField.getInt(animationInfo)
                    val childrenLoaded =
                        AnimationUtils.loadAnimation(parentFragment.activity, children)
                    if (childrenLoaded != null) {
                        durationMillis = childrenLoaded.duration
                    }
                }
            } catch (e: NoSuchFieldException) {
                Log.d("VexloFragment", "Unable to load next animation from parent.", e)
            } catch (e: IllegalAccessException) {
                Log.d("VexloFragment", "Unable to load next animation from parent.", e)
            } catch (e: Resources.NotFoundException) {
                Log.d("VexloFragment", "Unable to load next animation from parent.", e)
            }
            animation.duration = durationMillis
        }

        return animation ?: super.onCreateAnimation(transit, enter, nextAnim)
    }

    override fun onDestroy() {
        // Builders are detached before super.onDestroy and the set is cleared, so a later add
        // starts empty.
        for (recycler in recyclers) {
            recycler.detach()
        }
        recyclers.clear()

        super<Fragment>.onDestroy()
    }

    override fun onDestroyView() {
        // Marks the holder unloaded after destroying it, so every runIf helper takes its fallback
        // from now on and posted blocks skip themselves.
        if (viewContainer.loaded) {
            viewContainer.content!!.destroy()
            viewContainer.content = null
        }

        viewContainer.loaded = false

        super.onDestroyView()
    }

    override fun onDetach() {
        // Removed from the host before super so the host stops calling a detached fragment.
        if (controllerProvider != null) {
            controllerProvider!!.removeListener(this)
            controllerProvider = null
        }

        super.onDetach()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        outState.putInt(BaseFragmentGLOBAL_LISTENER_PRIORITY, listenerPriority)
    }

    override fun onStart(owner: LifecycleOwner) {
        // The lists are copied and cleared before the loop because each resend may add the block
        // back when the view is not loaded. Iterating the live list while it grows would fail.
        val startActions = ArrayList(pendingStartActions)
        pendingStartActions.clear()
        for (consumer in startActions) {
            runWhenStarted(block = consumer)
        }
        val stopActions = ArrayList(pendingStopActions)
        pendingStopActions.clear()
        for (consumer in stopActions) {
            runWhenStopped(block = consumer)
        }

        refresh()

        if (shouldScheduleHelp()) {
            scheduleNavigationHelp()
        }
    }

    override fun onStop() {
        // Cancels every posted block and the pending help. Posted blocks are dropped here, not
        // queued again for the next start.
        stateTracker.clear()
        handler.removeCallbacksAndMessages(null)

        super<Fragment>.onStop()
    }

    protected open fun shouldScheduleHelp(): Boolean {
        return true
    }

    /**
     * Runs [block] on the current view content, or returns [defaultValue] when no view is loaded.
     */
    fun <RETURN> runIfViewAvailable(
        defaultValue: () -> RETURN,
        block: ViewContent.(() -> RETURN) -> RETURN
    ): RETURN {
        // block receives defaultValue, so it can return the fallback itself when its own checks
        // fail.
        return if (viewContainer.loaded) viewContainer.content!!.block(
            defaultValue
        ) else defaultValue()
    }

    /**
     * @param block posted and ran if the view is still loaded by then.
     * @param fallback ran if the view is not loaded.
     */
    private fun runIfViewReady(block: () -> Unit, fallback: (() -> Unit)?) {
        // loaded is checked again when the post runs, because the view may be destroyed between
        // posting and running.
        if (viewContainer.loaded) {
            handler.post {
                if (viewContainer.loaded) {
                    block()
                } else {
                    fallback?.invoke()
                }
            }
        } else {
            fallback?.invoke()
        }
    }

    protected open fun onFragmentReady() {}

    /** Refreshes the given targets; does nothing by default. */
    override fun refresh(vararg refreshables: RefreshTarget) {}

    companion object BaseFragmentArguments {
        /**
         * putOpeningArgs writes these keys and onAttach reads them back from the fragment's
         * arguments.
         */
        private const val BaseFragmentTARGETED_CONTROLLER_KEY = "BaseFragmentTARGETED_CONTROLLER_KEY"
        private const val BaseFragmentOPENING_MODE_KEY = "BaseFragmentOPENING_MODE_KEY"
        private const val BaseFragmentGLOBAL_LISTENER_PRIORITY = "BaseFragmentGLOBAL_LISTENER_PRIORITY"
        fun putOpeningArgs(
                args: Bundle, mode: OpeningMode,
                targetedController: ControllerKey?
        ) {
            args.putSerializable(BaseFragmentOPENING_MODE_KEY, mode)
            // A null controller key is stored as a null entry, which onAttach reads back as null.
            args.putSerializable(BaseFragmentTARGETED_CONTROLLER_KEY, targetedController)
        }
    }

    protected fun applyBehavior(behavior: ToolbarBehavior) {
        val activeController = controllerProvider
        if (activeController != null) {
            // A drawer-opened fragment sets the behaviour of the content area; a normal one sets
            // the host toolbar. Without a host nothing happens.
            when (openingMode) {
                OpeningMode.DRAWER -> activeController.setContentBehavior(behavior)
                OpeningMode.NORMAL -> activeController.setToolbarBehavior(behavior)
            }
        }
    }

    protected fun applyTitle(title: CharSequence) {
        val activeController = controllerProvider
        if (activeController != null) {
            // Follows the same routing by opening mode as applyBehavior.
            when (openingMode) {
                OpeningMode.DRAWER -> activeController.setContentTitle(title)
                OpeningMode.NORMAL -> activeController.setTitle(title)
            }
        }
    }

    fun scheduleNavigationHelp() {
        if (isHelpSuppressed || !resources.getBoolean(R.bool.disable_app_navigation_help)) {
            // onReadyAction calls onFragmentReady about one second later unless onStop cancels it
            // first.
            handler.postDelayed(onReadyAction, 1000L)
        }
    }

    override fun handlesKey(key: Any): Boolean {
        return false
    }

    /** Runs [block] once the view is ready (posted), else [fallback] at once. */
    fun runWhenReady(block: () -> Unit, fallback: (() -> Unit)?) = runIfViewReady(block, fallback)

    /** The fragment manager of the panels that this screen opens beside its content. */
    val toolboxManager: FragmentManager get() = childFragmentManager

    /** Makes sure the view exists before work that needs it. */
    fun prepareView() {
        // requireView throws IllegalStateException when no view has been created yet.
        requireView()
    }

    open fun onKeyboardVisibilityChanged(visible: Boolean) {}

    /** Whether the host shows its toolbar over this screen. */
    open fun showsToolbar(): Boolean = true

    /** Whether this screen applies the system bars' insets itself. */
    open fun handlesSystemInsets(): Boolean = false

    /** Runs [block] on the view content now, if there is one. */
    fun runIfViewAvailable(block: ViewContent.() -> Unit) = runIfViewAvailable({}, { block() })

    fun <RETURN> runWithView(defaultValue: () -> RETURN, block: ViewContent.(() -> RETURN) -> RETURN): RETURN =
        runIfViewAvailable(defaultValue, block)

    fun runFragmentTransaction(block: (FragmentTransaction) -> Unit) = commitChildTransaction(block)

    fun addRecyclerBuilder(recyclerBuilder: RecyclerBuilder) = addRecycler(recyclerBuilder)

    /** The host that holds the controllers by key. */
    val controllerHost: AppController? get() = controllerProvider

    /**
     * Derived only from the is_landscape resource, so any configuration without that flag counts
     * as portrait.
     */
    val isPortrait: Boolean get() = !isLandscape

    /** Whether the screen takes the back press itself; back goes on when not. */
    open fun canGoBack(): Boolean = false
}
