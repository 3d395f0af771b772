/*
 * Hosts a chooser page whose content comes from a ChooserController, found by key when the
 * fragment attaches and released when it detaches. The page inflates one layout and sizes its
 * recycler and margins; subclasses supply the adapter, the title and the recycler setup. Loading
 * goes through SectionsLoader. It picks the navigation item's categories and their options from
 * the controller, asks the subclass for a block built from them, and posts that block on the
 * handler after whatever is left of the fade delay. The controller data's loaded, animate and
 * refreshNeeded flags decide whether a loading view shows and whether the post waits.
 */
package com.talrerel.osmose.android.activities.fragments.visualization.choosers.navigation.content

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.MarginLayoutParams
import android.widget.FrameLayout
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseActivity
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import com.talrerel.osmose.android.activities.fragments.BlockRunnable
import com.talrerel.osmose.android.interfaces.controllers.ChooserController
import com.talrerel.osmose.android.interfaces.controllers.ChooserItemListener
import com.talrerel.osmose.android.interfaces.controllers.Controller
import com.talrerel.osmose.android.poldem.noeme.R
import com.talrerel.osmose.android.adapters.items.loaders.SearchItem2 as ChooserNavigationItem
import app.project.ui.ViewUtils
import ui.recycler.BaseItemAdapter
import app.ui.showcase.AlphaFadeController
import app.ui.showcase.ScreenBase
import app.analytics2.AppController
import app.analytics2.RefreshTarget
import app.screenshot.ChooserConfiguration
import com.talrerel.osmose.core.engine.progress.ProgressListener
import com.talrerel.osmose.core.engine.tasks.progress.Progress
import com.talrerel.osmose.core.model.interfaces.Optionable
import com.talrerel.osmose.core.model.objects.runtime.PartChooserItem
import com.talrerel.osmose.core.model.objects.server.Accessory

/**
 * Base class for a chooser content fragment: binds the chooser controller and displays its sections.
 */
abstract class Chooser_Base(
    val controllerInstanceKey: Controller.ControllerKey) : BaseFragment<Chooser_Base.ChooserViewHolder>(), BaseItemAdapter.RefreshListener,
    ChooserItemListener, ProgressListener {
    /**
     * Set in onAttach and cleared in onDetach; the methods below skip their work when it is null.
     */
    var chooserController: ChooserController? = null
    /**
     * Read on first use from the arguments, under the key that putNavigationItem writes;
     * requireArguments throws if the fragment was created without arguments.
     */
    val navigationItem: ChooserNavigationItem by lazy {
        requireArguments().getSerializable("CHOOSER_NAVIGATION_ITEM_KEY") as ChooserNavigationItem }

    private val loadingMessage: String by lazy { getString(R.string.loading) }

    /**
     * True only for a bottom menu when the resources do not ask for centered choosers: the page's
     * list then ends with a spacer as large as the navigation's back button ([headerSize]).
     */
    val headerEnabled: Lazy<Boolean> = lazy {
        isConfiguratorMenuBottom && !resources.getBoolean(R.bool.center_part_choosers)
    }

    val headerSize: Lazy<Int> = lazy {
        resources.getDimensionPixelOffset(R.dimen.navigation_back_button_size)
    }

    /** The chooser's controller, whose current data holds the configuration that the page shows. */
    val templateContext get() = chooserController

    /**
     * When this is false, SectionsLoader does nothing, so no sections are built for the page.
     */
    open val isEnabled: Boolean = true
    /**
     * Used as both the left and the right margin of the margin container in onCreateView.
     */
    open fun getHorizontalMargin(): Int = 0

    override fun refresh() {
        // A loading view is requested only for pages that display search results, or when the data
        // is set to animate. If refreshNeeded is false and an adapter exists, the adapter goes to
        // requestShowWhenReady; in any other case, for example animate true with refreshNeeded
        // true, requestShow is used.
        runWithViewContent(fun(holder: ChooserViewHolder) {
            this.chooserController?.let { controller ->
                if (navigationItem.type.displaysSearchResults()
                    || controller.getData().animate) {
                    val adapter = getChooserAdapter()
                    if (!controller.getData().refreshNeeded && adapter != null) {
                        holder.loadingView.requestShowWhenReady(adapter)
                    }
                    else {
                        holder.loadingView.requestShow()
                    }
                }
            }
        })
    }

    /**
     * Pausing and resuming the host controller stop and resume this chooser's loading in step with
     * it.
     */
    override fun onControllerPause() {
        chooserController?.stopLoading()
    }

    /**
     * When the controller reports that loading stopped, the sections are rebuilt from its current
     * data.
     */
    override fun onStopLoading() {
        runWithViewContent(SectionsLoader(this))
    }

    override fun onControllerResume() {
        chooserController?.resumeLoading()
    }

    override fun refresh(vararg refreshables: RefreshTarget) {
        // There are three early exits: BaseActivity reports that no refresh is needed for these
        // targets, no controller is attached, or the data is already loaded. Only otherwise does
        // the page show its loading state and queue a SectionsLoader.
        if (!BaseActivity.refreshRequired(null, false, *refreshables)) return

        val controller = this.chooserController ?: return
        val data = controller.getData()
        if (data.loaded) return

        refresh()
        runWithViewContent(SectionsLoader(this))
    }

    override fun createViewHolder(root: View): ChooserViewHolder {
        return ChooserViewHolder(root, loadingMessage)
    }

    override fun onAttach (context: Context) {
        super.onAttach(context)
        AppController.get().register(this)
        // The host must exist and must hold a ChooserController under controllerInstanceKey;
        // otherwise the !! or the cast throws and the attach fails.
        val chooser = controllerHost!!.find(controllerInstanceKey) as ChooserController
        chooser.addListener(this)
        chooserController = chooser
    }

    abstract fun getChooserAdapter(): BaseItemAdapter<*>?
    abstract fun getTitle(): String

    override fun onCreateView (inflater: LayoutInflater, container: ViewGroup?,
                               savedInstanceState: Bundle?) : View? {
        val furniturePartView: View = inflater.inflate(
            R.layout.fragment_part_chooser_content,
            container, false)

        bindViewContainer(furniturePartView, savedInstanceState)
        runWithViewContent(fun(holder: ChooserViewHolder) {
            holder.emptyView.text = getTitle()
            // Centered choosers let the recycler wrap its content width, so its size can change
            // with the items and setHasFixedSize must be false. Otherwise the layout fixes its
            // size, and true lets RecyclerView skip relayout on adapter changes.
            if (holder.resources.getBoolean(R.bool.center_part_choosers)) {
                holder.dataRecycler.setHasFixedSize(false)
                (holder.dataRecycler.layoutParams as FrameLayout.LayoutParams).width =
                    FrameLayout.LayoutParams.WRAP_CONTENT
            } else {
                holder.dataRecycler.setHasFixedSize(true)
            }

            val controller = chooserController
            controller?.let {
                // The controller gives a colour resource id, which is turned into a colour value
                // using the loading view's context.
                @ColorRes val backgroundColor = controller.getBackgroundColor()
                holder.loadingView.view.setBackgroundColor(
                    ViewUtils.getColor(holder.loadingView.view.context, backgroundColor))
            }

            val horizontalMargin = getHorizontalMargin()
            (holder.marginContainer.layoutParams as MarginLayoutParams).leftMargin = horizontalMargin
            (holder.marginContainer.layoutParams as MarginLayoutParams).rightMargin = horizontalMargin
        })

        setupRecycler()

        val controller = chooserController
        if (controller != null) {
            val data = controller.getData()
            // Data that was already loaded before this view was created triggers refresh here, so
            // the loading state matches it.
            if (data.loaded) {
                refresh()
            }
        }

        return furniturePartView
    }

    /**
     * Undoes both registrations that onAttach made.
     */
    override fun onDetach() {
        AppController.get().unregister(this)

        if (chooserController != null) {
            chooserController!!.removeListener(this)
            chooserController = null
        }

        super.onDetach()
    }

    /**
     * Empty defaults for the listener callbacks; because they are overrides, subclasses can still
     * override them.
     */
    override fun onPartChoosersItems(items: List<PartChooserItem>) {}
    override fun onAccessorySelected(accessory: Accessory) {}
    override fun onAccessoriesUpdated() {}
    override fun onAccessoryChanged(id: Long, accessory: Accessory) {}
    override fun onAccessoryRemoved(accessory: Accessory) {}
    override fun onProgressChanged(newProgress: Progress) {}
    override fun onProgressFinished() {}
    override fun onDefaultItems() {}
    abstract fun setupRecycler()

    /**
     * Receives the categories and groups chosen by SectionsLoader and returns the block that runs
     * when the posted callback fires.
     */
    abstract fun buildSectionsBlock(
        sections: MutableList<ChooserConfiguration.ChooserCategory>,
        categories: Map<ChooserConfiguration.ChooserCategory, ChooserConfiguration.ChooserGroup>): Function0<Unit>

    /**
     * Holds the page's views; the fields found in onViewCreated must not be read before it runs.
     */
    class ChooserViewHolder(root: View, val loadingMessage: String) :
        ScreenBase(root) {
        var hasContent: Boolean = false
        /** The list runs across: its end spacer is [headerSize] wide, not high. */
        var compactHeader: Boolean = false
        lateinit var dataRecycler: RecyclerView
        lateinit var emptyView: TextView
        lateinit var loadingView: AlphaFadeController
        lateinit var marginContainer: View
        lateinit var contentContainer: View

        override fun onViewCreated(bundle: Bundle?) {
            dataRecycler = findView(R.id.fragment_part_chooser_recycler)
            emptyView = findView(R.id.fragment_part_chooser_empty)
            loadingView = AlphaFadeController(root.findViewById(R.id.item_loading_layout)).apply {
                (this.view.findViewById<View>(R.id.item_loading_text) as TextView).text = loadingMessage
            }
            marginContainer = findView(R.id.fragment_part_chooser_content_container)
        }
    }

    /**
     * Worked case: a navigation index of -1 sets noSelection, so no category or option is
     * collected and buildSectionsBlock gets empty collections. A null or non-negative index uses
     * the item's category from the data as a filter, and a null filter keeps every category that
     * getCategories returns.
     */
    internal class SectionsLoader(private val base: Chooser_Base) : (ChooserViewHolder) -> Unit {
        override fun invoke(holder: ChooserViewHolder) {
            // If there is no activity or the page is disabled, nothing is loaded and animate stays
            // set.
            if (base.activity == null || !base.isEnabled) return
            val controller = base.chooserController ?: return

            val selectedOptions: MutableList<Optionable> = mutableListOf()
            val selectedId = base.navigationItem.index
            val noSelection = selectedId != null && selectedId < 0
            val sectionFilter = if (noSelection) null else base.navigationItem.category(controller.getData())
            val categoryId = base.navigationItem.categoryKey()
            val categories: MutableList<ChooserConfiguration.ChooserCategory> = mutableListOf()
            val groups: MutableMap<ChooserConfiguration.ChooserCategory, ChooserConfiguration.ChooserGroup> = mutableMapOf()

            val sections = controller.getCategories(categoryId, base.navigationItem.type.displaysSearchResults())
            if (!noSelection) {
                // Each kept category contributes all of its items that convert to an Optionable;
                // items whose asOptionable returns null are skipped.
                for (c in sections) {
                    if (sectionFilter != null && c != sectionFilter) { continue }
                    categories.add(c)
                    for (chooserItem in c.items) {
                        val optionable: Optionable? = chooserItem.asOptionable()
                        if (optionable != null) {
                            selectedOptions.add(optionable)
                        }
                    }
                }
            }

            // Only categories with a non-null group for categoryId get an entry, so groups can
            // have fewer keys than categories.
            for (c in categories) {
                if (sectionFilter != null && sectionFilter != c) { continue }
                val group = c.getGroup(categoryId)
                if (group != null) {
                    groups[c] = group
                }
            }

            val postUpdateBlock = base.buildSectionsBlock(categories, groups)
            // config_mediumAnimTime is Android's medium animation duration; it serves as the fade
            // delay only while the data asks to animate.
            val fadeAnimationDelay = if (controller.getData().animate)
                holder.resources.getInteger(android.R.integer.config_mediumAnimTime).toLong()
            else { 0L }
            val callback = BlockCallback(selectedOptions, postUpdateBlock, this, holder)

            if (fadeAnimationDelay > 0) {
                // Only wait for what is left of the fade delay since the fragment was created
                val realDelay = fadeAnimationDelay - (System.currentTimeMillis() - base.creationTime)

                // Example: with a 400 ms delay and the fragment created 150 ms ago, the callback
                // waits 250 ms; if the fragment was created 500 ms ago, the result is -100, so the
                // callback is posted at once.
                if (realDelay > 0) {
                    base.handler.postDelayed(BlockRunnable(callback), realDelay)
                }
                else {
                    base.handler.post(BlockRunnable(callback))
                }
            }
            else {
                base.handler.post(BlockRunnable(callback))
            }

            // Cleared after scheduling, so later loads of the same data post without the fade
            // delay.
            controller.getData().animate = false
        }
    }

    companion object {
        /**
         * Writes the item under the same key that navigationItem reads, so a fragment's arguments
         * must carry it before navigationItem is first used.
         */
        @JvmStatic
        fun putNavigationItem(bundle: Bundle, navigationItem: ChooserNavigationItem) =
            bundle.putSerializable("CHOOSER_NAVIGATION_ITEM_KEY", navigationItem)
    }
}
