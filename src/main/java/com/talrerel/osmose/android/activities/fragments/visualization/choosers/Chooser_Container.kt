/*
 * Runs the part chooser screen. It keeps a list of chooser tabs, shows the navigation child
 * fragment of the selected tab and drives the header, tools panel and toolbar buttons through its
 * view holder. On attach it fetches one controller per mode from the controller host and listens
 * to them. Their configuration callbacks rebuild the tab list in updateTabs, which calls
 * refreshTabs to push items to the adapter and pick a tab. selectTab then runs a SelectTabAction
 * that swaps the child fragment. Tab and target state lives on the fragment, while the last shown
 * visibility of each animated view lives on the holder, so animations run only on changes.
 */
package com.talrerel.osmose.android.activities.fragments.visualization.choosers

import android.content.Context
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import app.ui.partchooser.item.ChooserTabAdapter
import com.talrerel.osmose.android.interfaces.controllers.ChooserController
import com.talrerel.osmose.android.interfaces.controllers.ChooserListener
import com.talrerel.osmose.core.engine.progress.ProgressListener
import app.shared.product.android.model.tabs.ChooserTab
import app.shared.product.android.model.tabs.ModeTab
import app.shared.product.android.model.tabs.TargetsTab
import app.shared.product.android.model.tabs.ToolsTab
import app.ui.visualization.callbacks.CatalogTitleView as CloseTitleHolder
import app.shared.product.android.screens.configurator.chooser.actions.ChildFragmentAction
import app.shared.product.android.screens.configurator.chooser.actions.ConsumeClickListener
import app.shared.product.android.screens.configurator.chooser.actions.OpenTargetAction
import app.shared.product.android.screens.configurator.chooser.actions.ShowTabFragment
import app.shared.product.android.screens.configurator.chooser.actions.navigation.ReturnToMainMenu
import app.project.ui.AnimationSpeed
import app.project.ui.AnimationType
import app.project.ui.BackgroundStyler
import app.project.ui.ViewAnimator
import app.ui.showcase.ScreenBase as BaseViewHolder
import ui.recycler.RecyclerBuilder
import app.listener.ChooserTabListener
import ui.recycler.SelectionController
import app.analytics2.AppController
import app.analytics2.Preferences
import app.analytics2.RefreshTarget
import app.screenshot.ChooserConfiguration
import app.screenshot.ConfigurationFlagsOwner
import com.talrerel.osmose.core.presentation.registry.Presenters
import com.talrerel.osmose.core.presentation.presenters.configurator.toolbox.ToolboxTarget as ConfigurationToolboxTarget
import com.talrerel.osmose.core.engine.tasks.progress.Progress
import ui.recycler.RefreshListener
import com.google.android.gms.internal.measurement.ScreenHelpers
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import com.talrerel.osmose.android.activities.fragments.visualization.choosers.navigation.ChooserNavigationAccessories
import com.talrerel.osmose.android.activities.fragments.visualization.choosers.navigation.ChooserNavigationShades
import com.talrerel.osmose.android.activities.fragments.visualization.choosers.navigation.ChooserNavigationTargets
import com.talrerel.osmose.android.activities.fragments.visualization.choosers.navigation.ChooserNavigationThemes
import com.talrerel.osmose.android.activities.fragments.visualization.choosers.navigation.ChooserNavigation_Base
import com.talrerel.osmose.android.activities.fragments.visualization.choosers.navigation.TabReselectAction
import com.talrerel.osmose.android.activities.fragments.visualization.choosers.navigation.TabReselectDefault
import com.talrerel.osmose.android.poldem.noeme.R
import com.talrerel.osmose.android.util.views.TalrerelImageButton
import com.talrerel.osmose.android.util.views.TalrerelTextView
import com.talrerel.osmose.android.util.views.layouts.TalrerelFrameLayout
import com.talrerel.osmose.android.util.views.layouts.TalrerelLinearLayout
import com.talrerel.osmose.core.model.objects.runtime.configuration.ConfigurableTarget
import com.talrerel.osmose.core.model.objects.server.Accessory
import com.talrerel.osmose.core.model.utils.parts.AutoApplyMode
import unnamed.ChooserButtonClick
import java.util.LinkedHashMap

/**
 * Part chooser: shows the chooser tabs, the tools and the navigation of the selected tab.
 */
class Chooser_Container : BaseFragment<Chooser_Container.ChooserViewHolder>(), RefreshListener, ChooserListener,
    ChooserTabListener, ProgressListener {

    /**
     * Read lazily from the fragment arguments under "ToolChooserTargetKey". The fragment must be
     * created with a serializable target there, or the first access fails on the cast.
     * onCreateView opens it once the view is wired, and updateTabs and needsTargetSelection read
     * its kind.
     */
    val toolChooserTarget: ConfigurationToolboxTarget
            by lazy { arguments?.getSerializable("ToolChooserTargetKey") as ConfigurationToolboxTarget }

    /**
     * The chooser controllers, indexed on their mode.
     */
    val tabControllers = LinkedHashMap<ChooserConfiguration.Mode, ChooserController>()

    /**
     * The modes whose tabs may be shown.
     */
    val availableModes = ArrayList<ChooserConfiguration.Mode>()

    /**
     * The target currently opened in the chooser.
     */
    var currentTarget: ConfigurationToolboxTarget? = null

    var lastTarget: ConfigurationToolboxTarget? = null

    /**
     * The tab selection controller.
     */
    var selectionController: SelectionController<ui.recycler.item.ListItem<*, *>>? = null

    /**
     * Adapter holding the tabs of this container (accessories / shades, ...).
     */
    var tabAdapter: ChooserTabAdapter? = null

    /**
     * The current chooser setup.
     */
    var configuration: ChooserConfiguration.Setup? = null

    /**
     * The tabs built from the configuration.
     */
    val tabs = ArrayList<ChooserTab>()

    /**
     * The navigation fragment of each tab.
     */
    val navigationBySection = LinkedHashMap<ChooserTab, ChooserNavigation_Base>()

    /**
     * True when the chooser is displayed fullscreen.
     */
    @get:JvmName("isChooserFullscreen")
    val isFullscreen: Boolean by lazy { resources.getBoolean(R.bool.enable_part_chooser_fullscreen) }

    /**
     * Returns true if the tabs are displayed (never in fullscreen).
     */
    val tabsDisplayed: Boolean by lazy { !isFullscreen && resources.getBoolean(R.bool.display_part_chooser_tabs) }

    /**
     * The currently selected tab.
     */
    var currentTab: ChooserTab? = null

    /**
     * True when the shades tab must be selected as soon as it is available.
     */
    var openShadesWhenReady: Boolean = false

    /**
     * Registers with AppController, then fills tabControllers with one controller per mode, looked
     * up by each navigation class's CONTROLLER_KEY. The casts require the host to hold a
     * ChooserController under all three keys.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        AppController.get().register(this)
        tabControllers[ChooserConfiguration.Mode.ACCESSORIES] =
            controllerHost!!.find(ChooserNavigationAccessories.CONTROLLER_KEY) as ChooserController
        tabControllers[ChooserConfiguration.Mode.SHADES] =
            controllerHost!!.find(ChooserNavigationShades.CONTROLLER_KEY) as ChooserController
        tabControllers[ChooserConfiguration.Mode.THEMES] =
            controllerHost!!.find(ChooserNavigationThemes.CONTROLLER_KEY) as ChooserController
        // Listening is paired with removeListener in onDetach, so a detached container stops
        // getting selection, configuration and guidance callbacks.
        for (c in tabControllers.values) c.addListener(this)
    }

    /**
     * Both listener arguments are this container. MULTIPLE_SELECTION lets refreshSelection keep
     * the first tab and the current tab selected at the same time.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val adapter = ChooserTabAdapter(this, this)
        tabAdapter = adapter
        selectionController = SelectionController(adapter, SelectionController.SelectionMode.MULTIPLE_SELECTION)
    }

    /**
     * Undoes onAttach in reverse. Clearing the map makes the next onAttach refill it with the
     * host's current controllers.
     */
    override fun onDetach() {
        AppController.get().unregister(this)
        for (c in tabControllers.values) c.removeListener(this)
        tabControllers.clear()
        super.onDetach()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The colour is chosen once from the fullscreen flag and given to every controller, which
        // is also marked embedded, before the layout is inflated. The same colour later tints the
        // background, the tools panels and the header.
        val backgroundColor: Int =
            if (isFullscreen) R.color.part_chooser_background_fullscreen else R.color.part_chooser_background
        for (c in tabControllers.values) {
            c.getData().embedded = true
            c.setBackgroundColor(backgroundColor)
        }
        val rootView = inflateView(inflater, container, savedInstanceState, R.layout.fragment_part_chooser__container)
        // Sizing and wiring happen in this block because they need the holder's views. The tab
        // recycler and the target opening are only set up here.
        runWhenViewAvailable {
            val mainPanelParams = root.layoutParams
            val detailPanelParams: ViewGroup.LayoutParams = mainContent().layoutParams
            // Fullscreen fills both panels. Portrait keeps full width with a fixed detail height.
            // Otherwise the detail panel width depends on how many columns the current display
            // needs.
            if (isFullscreen) {
                mainPanelParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                mainPanelParams.height = ViewGroup.LayoutParams.MATCH_PARENT
                detailPanelParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                detailPanelParams.height = ViewGroup.LayoutParams.MATCH_PARENT
            } else if (isPortrait) {
                mainPanelParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                mainPanelParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                detailPanelParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                detailPanelParams.height = resources.getDimensionPixelOffset(R.dimen.part_chooser_height)
            } else {
                // Columns of the recyclers shown for the current display mode.
                val columns: Int =
                    when (configuration?.display?.ordinal) {
                        // With no configuration yet, one column is assumed, so the single-column
                        // width is used. Ordinal 4 takes the larger of the accessories and shades
                        // counts. For example, counts 1 and 3 give 3, so the multiple-columns
                        // width is used.
                        null -> 1
                        0 -> resources.getInteger(R.integer.part_chooser_accessories_recyclers_columns)
                        1, 2 -> resources.getInteger(R.integer.part_chooser_shades_recyclers_columns)
                        3 -> resources.getInteger(R.integer.part_chooser_themes_recyclers_columns)
                        4 -> Math.max(
                            resources.getInteger(R.integer.part_chooser_accessories_recyclers_columns),
                            resources.getInteger(R.integer.part_chooser_shades_recyclers_columns)
                        )
                        else -> throw IllegalArgumentException("Unsupported chooser mode : ${configuration?.display}")
                    }
                mainPanelParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
                mainPanelParams.height = ViewGroup.LayoutParams.MATCH_PARENT
                detailPanelParams.width = resources.getDimensionPixelOffset(
                    if (columns > 1) R.dimen.part_chooser_multiple_columns_width else R.dimen.part_chooser_width
                )
                detailPanelParams.height = ViewGroup.LayoutParams.MATCH_PARENT
            }
            // In the holder, index 1 of ToolbarViewLookup is the background view, and index 0 is
            // the back view wired just below.
            background.value.setBackgroundResource(backgroundColor)
            toolsContainer().setBackgroundTint(AppCompatResources.getColorStateList(context, backgroundColor))
            toolsOpener().setBackgroundTint(AppCompatResources.getColorStateList(context, backgroundColor))
            val l = header()
            l.root.setBackgroundResource(backgroundColor)
            l.closeButton().setBackgroundTint(AppCompatResources.getColorStateList(l.context, backgroundColor))
            back.value.setOnClickListener(ChooserButtonClick(0, this@Chooser_Container))
            val actionContainer: View
            val noActionContainer: View
            // The choice follows the raw display_part_chooser_tabs resource rather than
            // tabsDisplayed, so fullscreen still picks the same button. The chosen button is then
            // hidden in fullscreen, and the other one is always hidden.
            if (resources.getBoolean(R.bool.display_part_chooser_tabs)) {
                actionContainer = closeButton.value
                noActionContainer = externalClose.value
            } else {
                actionContainer = externalClose.value
                noActionContainer = closeButton.value
            }
            actionContainer.visibility = if (isFullscreen) View.GONE else View.VISIBLE
            actionContainer.setOnClickListener(ConsumeClickListener.INSTANCE)
            noActionContainer.visibility = View.GONE
            header().setFullscreen(isFullscreen, false)
            searchButton().setOnClickListener(ChooserButtonClick(1, this@Chooser_Container))
            // The adapter built in onCreate backs the tab recycler. Making this container the
            // controller's listener routes its refreshes to onRefresh.
            val controller = RecyclerBuilder.create(
                recycler, tabAdapter!!, 0
            )
            controller.setListener(this@Chooser_Container)
            addRecyclerBuilder(controller)
            // The argument target is opened last, after every button and the recycler are wired.
            openTarget(toolChooserTarget)
        }
        return rootView
    }

    override fun createViewHolder(root: View): ChooserViewHolder {
        return ChooserViewHolder(root)
    }

    /**
     * Refresh a subset of the configuration tabs.
     *
     * @param refreshables The tab(s) to be refreshed
     */
    override fun onRefresh(vararg refreshables: RefreshTarget) {
        // Whichever targets are passed, the whole AppController is refreshed.
        AppController.get().refresh()
    }

    /**
     * Opens the given target in the chooser.
     */
    fun openTarget(target: ConfigurationToolboxTarget, force: Boolean = false) {
        // Switching away from an already opened target to one whose kind uses in-app configuration
        // resets that configuration first. The very first open, with currentTarget still null,
        // skips the reset.
        if (currentTarget != null && target.kind.usesInAppConfig) {
            AppController.get().configurator().resetInAppConfiguration()
        }
        currentTarget = target
        runIfViewAvailable(OpenTargetAction(this, target, force))
    }

    /**
     * Reopens the toolbox target when no configurable target is chosen yet.
     *
     * @return true if the target was reopened.
     */
    fun reopenToolboxTarget(): Boolean {
        // Selection is still needed while the argument target's kind uses in-app configuration and
        // it has no configurable target. Reopening that target sends the user back to target
        // choice. The true result lets callers treat the click or back press as handled.
        if (needsTargetSelection()) {
            openTarget(toolChooserTarget, false)
            return true
        }
        return false
    }

    /**
     * Selects the shades tab, or remembers to do it once it is available.
     */
    fun selectShadesTab() {
        // Only a ModeTab of the SHADES mode qualifies. If none exists yet, the flag is armed.
        // updateTabs acts on it once shades tabs arrive, and selectTab or a removal of the shades
        // tabs clears it.
        val shadesTab = tabs.firstOrNull { it is ModeTab && it.mode == ChooserConfiguration.Mode.SHADES }
        if (shadesTab != null) {
            selectTab(shadesTab, false, false)
            return
        }
        openShadesWhenReady = true
    }

    /**
     * The mode matching the current display.
     */
    fun currentMode(): ChooserConfiguration.Mode? {
        // The same display ordinals feed the column count in onCreateView. Ordinals 0 and 4 share
        // the accessories mode, and 1 and 2 share shades. A missing configuration or display gives
        // null.
        return when (configuration?.display?.ordinal) {
            0, 4 -> ChooserConfiguration.Mode.ACCESSORIES
            1, 2 -> ChooserConfiguration.Mode.SHADES
            3 -> ChooserConfiguration.Mode.THEMES
            else -> null
        }
    }

    /**
     * The state of the controller of the current tab, if any.
     */
    fun currentControllerState(): ChooserController.ChooserData? {
        // Only mode tabs have a controller. For targets and tools tabs, and with no current tab,
        // callers get null. Null hides back and search, shows no selection title and gives no
        // guidance.
        val tab = currentTab ?: return null
        val controller: ChooserController? = when (tab) {
            is ModeTab -> tabControllers[tab.mode]
            is TargetsTab, is ToolsTab -> null
            else -> throw IllegalArgumentException("Unsupported chooser tab $tab")
        }
        return controller?.getData()
    }

    override fun onNavigationChanged() {
        runIfViewAvailable(NavigationButtonsUpdater(this))
    }

    /**
     * Returns the navigation fragment of the tab, creating it if needed.
     */
    fun navigationFor(tab: ChooserTab): ChooserNavigation_Base {
        // Navigations are cached per tab in navigationBySection and created on first request.
        // refreshTabs drops the entries of tabs that are no longer listed.
        var navigation = navigationBySection[tab]
        if (navigation == null) {
            navigation = if (tab is ModeTab) {
                when (tab.mode) {
                    ChooserConfiguration.Mode.ACCESSORIES -> ChooserNavigationAccessories()
                    ChooserConfiguration.Mode.SHADES -> {
                        val section = tab.sectionId
                        val bundle = Bundle()
                        // A shades tab without a section gets an empty argument bundle, so its
                        // navigation gets no TargetedSection.
                        if (section != null) {
                            bundle.putLong("TargetedSection", section)
                        }
                        val shades = ChooserNavigationShades()
                        shades.arguments = bundle
                        shades
                    }
                    ChooserConfiguration.Mode.THEMES -> ChooserNavigationThemes()
                }
            } else {
                // Any other non-mode tab, such as a ToolsTab, is rejected here.
                if (tab !is TargetsTab) {
                    throw IllegalArgumentException("Unsupported chooser tab $tab")
                }
                ChooserNavigationTargets()
            }
            navigationBySection[tab] = navigation
        }
        return navigation
    }

    /**
     * Rebuilds the tabs from the given mode configuration (or clears them when null).
     */
    fun updateTabs(content: ChooserConfiguration.ModeConfiguration?) {
        // Callbacks reaching a detached container are ignored. A null configuration clears every
        // tab before the targets tab is reconsidered.
        if (isDetached) {
            return
        }
        if (content == null) {
            tabs.clear()
        }
        // This is the needsTargetSelection condition. While it holds, a single targets tab is kept
        // at index 0. Once it fails, every targets tab is removed.
        if (toolChooserTarget.kind.usesInAppConfig && configurableTarget(toolChooserTarget) == null) {
            if (tabs.firstOrNull { it is TargetsTab } == null) {
                tabs.add(0, TargetsTab(requireContext(), toolChooserTarget.kind))
            }
        } else {
            tabs.removeAll(TargetTabFilter)
        }
        // Only modes listed in availableModes change the tabs. For any other mode the list is left
        // as is, and refreshTabs is not called.
        if (content != null) {
            val mode = content.mode
            if (availableModes.contains(mode)) {
                val controller = tabControllers[mode]!!
                // Accessories and themes map to one tab built from a null option. Shades get one
                // tab per controller option; for example, three options give three shades tabs.
                val entries: List<ChooserConfiguration.ChooserOption?> = when (mode) {
                    ChooserConfiguration.Mode.ACCESSORIES -> listOf(null)
                    ChooserConfiguration.Mode.SHADES -> {
                        val list = ArrayList<ChooserConfiguration.ChooserOption?>()
                        for (entry in controller.getChooserOptions()) {
                            list.add(entry)
                        }
                        list
                    }
                    ChooserConfiguration.Mode.THEMES -> listOf(null)
                }
                val newTabs = entries.asSequence().map(ConfigurationItemMapper(content)).toList()
                // The mode's old tabs are dropped and the new ones appended at the end. A mode
                // updated later therefore moves behind the others.
                tabs.removeAll(ModeTabFilter(mode))
                tabs.addAll(newTabs)
                refreshTabs()
                // A shades selection requested before shades tabs existed is fulfilled right after
                // they are added and the tab bar is refreshed.
                if (mode == ChooserConfiguration.Mode.SHADES && openShadesWhenReady) {
                    selectShadesTab()
                }
            }
        } else {
            refreshTabs()
        }
    }

    /**
     * Selects again the first tab and the current tab in the adapter.
     */
    fun refreshSelection() {
        // The selection is rebuilt from scratch. First comes the first adapter item, which is the
        // ToolsTab that refreshTabs prepends when no themes or targets tab exists. Then comes a
        // fresh item wrapping the current tab. Nothing happens before onCreate has made the
        // controller.
        val controller = selectionController
        if (controller != null) {
            controller.clearSelection()
            val adapter = tabAdapter!!
            val first = adapter.getItems(false).firstOrNull()
            val tab = currentTab
            val current = if (tab != null) adapter.ChooserTabItem(tab) else null
            if (first != null) {
                controller.select(first, true)
            }
            if (current != null) {
                controller.select(current, true)
            }
        }
    }

    override fun onAccessoryApplied(accessory: Accessory) {
        runWhenViewAvailable {
            // With the BOTH display, applying an accessory moves on to the shades tab, or arms
            // openShadesWhenReady if that tab is not there yet.
            if (configuration?.display == ChooserConfiguration.Setup.Display.BOTH) {
                selectShadesTab()
            }
        }
    }

    /**
     * Only the list changes. Callers call refreshTabs themselves to update the bar and the
     * selection.
     */
    fun removeModeTabs(mode: ChooserConfiguration.Mode) {
        tabs.removeAll(ModeTabFilter(mode))
    }

    /**
     * Selects the given tab and shows its navigation.
     */
    fun selectTab(tab: ChooserTab?, automatic: Boolean, fromTargets: Boolean) {
        // A main-menu tab never becomes current. It only sends the current tab's navigation back
        // to its main menu. A null tab passes this test, and SelectTabAction then removes the
        // shown fragment.
        if (tab?.type == ChooserTab.Type.MAIN_MENU) {
            val current = currentTab
            if (current != null) {
                val navigation = navigationFor(current)
                navigation.runWhenViewAvailable(ReturnToMainMenu(navigation))
            }
            return
        }
        // Changing tabs cancels any pending shades selection and clears the selected items of
        // every controller, not just the new tab's.
        currentTab = tab
        openShadesWhenReady = false
        for (controller in tabControllers.values) {
            controller.getData().selectedItems.clear()
        }
        runIfViewAvailable(SelectTabAction(tab))
    }

    /**
     * Shows the navigation of the selected tab, or removes the displayed one when there is no tab.
     */
    inner class SelectTabAction(val tab: ChooserTab?) : (ChooserViewHolder) -> Unit {
        val container get() = this@Chooser_Container

        /**
         * The selection and the navigation buttons are refreshed first. Then either the tab's
         * fragment is shown in mainContent, or, with no tab, whatever fragment sits in mainContent
         * is removed.
         */
        override fun invoke(holder: ChooserViewHolder) {
            refreshSelection()
            runIfViewAvailable(NavigationButtonsUpdater(this@Chooser_Container))
            if (tab != null) {
                runFragmentTransaction(ShowTabFragment(this, holder))
            } else {
                val fragment = childFragmentManager.findFragmentById(holder.mainContent().id)
                if (fragment != null) {
                    runFragmentTransaction(ChildFragmentAction(fragment))
                }
            }
        }
    }

    /**
     * Only the TARGET_SHADES_IN_APP_CONFIG kind carries a configurable target. Every other kind
     * returns null here, so needsTargetSelection is true for any other in-app configuration kind.
     */
    fun configurableTarget(target: ConfigurationToolboxTarget): ConfigurableTarget<*>? {
        return if (target.kind != ConfigurationToolboxTarget.Kind.TARGET_SHADES_IN_APP_CONFIG) null
        else target.configurableTarget
    }

    /**
     * Refreshes the tab bar, the empty view and the selected tab.
     */
    fun refreshTabs() {
        // Nothing is done before onCreate has made the adapter.
        val adapter = tabAdapter ?: return
        runIfViewAvailable {
            // The tab bar fades in only when tabs are displayed (not fullscreen, resource on) and
            // at least one exists. recyclerVisible keeps the fade from running twice.
            val visible = tabsDisplayed && tabs.isNotEmpty()
            if (recyclerVisible != visible) {
                ViewAnimator(recycler, if (visible) AnimationType.ALPHA_IN else AnimationType.ALPHA_OUT, null).start()
                recyclerVisible = visible
            }
            val speed: AnimationSpeed
            val animation: AnimationType
            // An empty list fades the empty view in with a mode-specific text, or no text when
            // there is no mode. A non-empty list hides it instantly.
            if (tabs.isEmpty()) {
                mainEmptyView.text = when (currentMode()) {
                    ChooserConfiguration.Mode.ACCESSORIES -> ScreenHelpers.getScreenString(this, R.string.no_accessory)
                    ChooserConfiguration.Mode.SHADES, ChooserConfiguration.Mode.THEMES -> ScreenHelpers.getScreenString(this, R.string.no_shade)
                    null -> null
                }
                speed = AnimationSpeed.ANIMATE
                animation = AnimationType.ALPHA_IN
            } else {
                speed = AnimationSpeed.INSTANT
                animation = AnimationType.ALPHA_OUT
            }
            val animator = ViewAnimator(mainEmptyView, animation, null)
            animator.setSpeed(speed)
            animator.start()
        }
        val items = ArrayList<ChooserTab>()
        // The main tab is the first themes tab or targets tab. Without one, a ToolsTab goes first
        // in the adapter list but is never added to tabs.
        var mainTab: ChooserTab? = tabs.firstOrNull {
            if (it is ModeTab) it.mode == ChooserConfiguration.Mode.THEMES else it is TargetsTab
        }
        if (mainTab == null) {
            mainTab = ToolsTab(!toolChooserTarget.kind.includeAccessories)
            items.add(mainTab)
        }
        items.addAll(tabs)
        for (tab in items) {
            tab.isMain = false
            tab.isActive = true
        }
        // After every item is reset, the main tab is active only when it is the only real tab. For
        // example, with tabs holding two shades tabs, a ToolsTab is prepended, and it is marked
        // main but not active.
        mainTab.isMain = true
        mainTab.isActive = tabs.size == 1
        val tabItems = items.map { adapter.ChooserTabItem(it) }
        // The new items are submitted later on the adapter's handler, so the adapter may still
        // hold the previous list until that post runs.
        adapter.handler.post { adapter.submitItems(tabItems) }
        // A new tab is picked when the current one is gone. It is also picked when the targets tab
        // is current while other tabs exist.
        var reselect = !tabs.contains(currentTab)
        if (!reselect && tabs.size > 1 && currentTab?.type == ChooserTab.Type.CONFIGURABLE_TARGETS) {
            reselect = true
        }
        if (reselect) {
            // With several tabs, the first tab that is not a targets tab wins. Otherwise the only
            // tab is used, or null when the list is empty, which clears the shown fragment. For
            // example, tabs [targets, themes] with the targets tab current select themes.
            val tab = if (tabs.size > 1) {
                tabs.firstOrNull { it.type != ChooserTab.Type.CONFIGURABLE_TARGETS }
            } else {
                tabs.firstOrNull()
            }
            selectTab(tab, true, currentTab?.type == ChooserTab.Type.CONFIGURABLE_TARGETS)
        }
        // Cached navigations of tabs no longer listed are dropped, so a rebuilt tab gets a fresh
        // navigation from navigationFor.
        val removed = navigationBySection.keys.filter { !tabs.contains(it) }
        for (tab in removed) {
            navigationBySection.remove(tab)
        }
    }

    /**
     * Only the removal of an accessory on the configured part, at the same parent location, drops
     * the shades tabs. It also cancels any pending shades selection.
     */
    override fun onAccessoryRemoved(partId: Long, accessory: Accessory) {
        runWhenViewAvailable {
            val setup = configuration
            if (setup != null) {
                val target = setup.target
                if (target != null && target.partId == partId
                    && target.parentId == accessory.relationship().location().parentId) {
                    removeModeTabs(ChooserConfiguration.Mode.SHADES)
                    openShadesWhenReady = false
                    refreshTabs()
                }
            }
        }
    }

    /**
     * The current controller's title drives the top selection line. It expands when a title
     * appears and collapses when it goes, and the styled text is set again on each change.
     */
    override fun onSelectionChanged() {
        runWhenViewAvailable {
            val text = currentControllerState()?.title
            val visible = text != null
            if (selectionVisible != visible) {
                if (visible) {
                    topSelection().text = null
                }
                ViewAnimator(
                    topSelection(),
                    if (visible) AnimationType.EXPAND_HEIGHT else AnimationType.COLLAPSE_HEIGHT,
                    null
                ).start()
                selectionVisible = visible
            }
            if (text != null) {
                BackgroundStyler.setStyledText(topSelection(), text)
            }
        }
    }

    /**
     * Clicking the current tab again lets its navigation handle a reselect, with a default for
     * when its view is missing. Clicking the targets tab while a target is still needed reopens
     * the toolbox target instead of selecting it.
     */
    override fun onTabClicked(tab: ChooserTab) {
        if (currentTab == tab) {
            val navigation = navigationFor(tab)
            navigation.runWithView(TabReselectDefault(navigation), TabReselectAction(navigation))
        } else {
            if (tab.type == ChooserTab.Type.CONFIGURABLE_TARGETS && reopenToolboxTarget()) {
                return
            }
            selectTab(tab, false, false)
        }
    }

    override fun onConfigurationChanged(configuration: ChooserConfiguration.ModeConfiguration) {
        updateTabs(configuration)
    }

    override fun onTabsStateChanged() {
        refreshSelection()
    }

    /**
     * Without a view, back is not handled. For example, with the BOTH display and the second tab
     * current, back returns to tabs[0] and is consumed. Otherwise it reopens the toolbox target
     * when needed, or falls back to the default result.
     */
    override fun handleBackPressed(): Boolean {
        return runWithView({ false }) { defaultValue ->
            val setup = configuration
            if (setup != null) {
                if (setup.display == ChooserConfiguration.Setup.Display.BOTH
                    && tabs.indexOf(currentTab) > 0 && tabs.isNotEmpty()) {
                    onTabClicked(tabs[0])
                    return@runWithView true
                }
                if (!reopenToolboxTarget()) defaultValue() else true
            } else {
                defaultValue()
            }
        }
    }

    /**
     * Only the BOTH display reacts. An accessory with shades drops the old shades tabs and loads
     * the shades controller with its target, which requires the setup to have a target. Without
     * shades, the tabs are removed and refreshed at once.
     */
    override fun onAccessorySelected(accessory: Accessory) {
        runWhenViewAvailable {
            val setup = configuration
            if (setup != null && setup.display == ChooserConfiguration.Setup.Display.BOTH) {
                if (accessory.hasShades()) {
                    tabs.removeAll(ModeTabFilter(ChooserConfiguration.Mode.SHADES))
                    // Here the adapter list is not refreshed. The list changes again once the
                    // shades controller reports its new configuration.
                    val target = AppController.get().chooser().targetFor(accessory, setup.target!!.partId)
                    tabControllers[ChooserConfiguration.Mode.SHADES]!!.loadTarget(target)
                } else {
                    removeModeTabs(ChooserConfiguration.Mode.SHADES)
                    openShadesWhenReady = false
                    refreshTabs()
                }
            }
        }
    }

    /** Back goes through [handleBackPressed]; the controllers' own back shows while they can go back. */
    override fun handlesBack(): Boolean = false

    /**
     * A change in the controllers' action states needs the same toolbar update as a navigation
     * change.
     */
    override fun onActionStatesChanged() = onNavigationChanged()

    /**
     * Shares its condition with updateTabs, where it decides whether a targets tab leads the list.
     */
    override fun needsTargetSelection(): Boolean {
        return toolChooserTarget.kind.usesInAppConfig && configurableTarget(toolChooserTarget) == null
    }

    /**
     * The header subtitle is rebuilt from the current controller state. With no state, with the
     * guidance resource off, or when nothing is gathered, it is set to null.
     */
    override fun onGuidanceChanged() {
        runWhenViewAvailable {
            val header = header()
            val state = currentControllerState()
            var text: String? = null
            if (state != null) {
                val context = this.context
                if (context.resources.getBoolean(R.bool.display_part_chooser_guidance)) {
                    val step = state.guide?.currentStep()
                    val guidance = StringBuilder(20)
                    // Without a guide step, only the general guidance is shown. With a step of
                    // kind ordinal 2 or 3, the section guidance comes first. The general guidance
                    // is used when nothing was added yet, and the step label goes on a new line.
                    if (step == null) {
                        guidance.append(state.guidance ?: "")
                    } else {
                        val ordinal = step.kind.ordinal
                        if (ordinal == 2 || ordinal == 3) {
                            val stepGuidance = state.guidanceSection
                            if (stepGuidance != null) {
                                guidance.append(stepGuidance)
                            }
                        }
                        if (guidance.isEmpty()) {
                            val original = state.guidance
                            if (original != null) {
                                guidance.append(original)
                            }
                        }
                        val label = step.label(state)
                        if (label != null && label.text.isNotEmpty()) {
                            if (guidance.isNotEmpty()) {
                                guidance.append('\n')
                            }
                            var sequence: CharSequence = label.text
                            // Keeps only the end of long labels, prefixed with an ellipsis.
                            if (label.text.length > 40) {
                                // For example, a 55-character label loses its first 15 characters,
                                // leaving the last 40 after the ellipsis string.
                                val builder = SpannableStringBuilder(sequence)
                                builder.delete(0, builder.length - 40)
                                builder.insert(0, ScreenHelpers.getString(context, R.string.inn_ellipsize_symbol))
                                sequence = builder
                            }
                            guidance.append(sequence)
                        }
                    }
                    if (guidance.isNotEmpty()) {
                        text = guidance.toString()
                    }
                }
            }
            header.setSubtitle(text, true)
        }
    }

    /**
     * Progress updates are accepted but have no effect on this screen.
     */
    override fun onProgressFinished() {}

    override fun onProgressChanged(newProgress: Progress) {}

    /**
     * Linked views of the layout.
     */
    class ChooserViewHolder(root: View) : BaseViewHolder(root) {

        var expanded = false

        /**
         * True when the tools are expanded.
         */
        @set:JvmName("storeToolsExpanded")
        var toolsExpanded = false

        /**
         * The tabs recycler.
         */
        lateinit var recycler: RecyclerView

        /**
         * Text displayed when there is no tab.
         */
        lateinit var mainEmptyView: TalrerelTextView

        /**
         * Current visibilities, so animations only run on changes.
         */
        var backVisible = false
        var searchVisible = false
        var selectionVisible = false
        var recyclerVisible = false

        /**
         * Each view is looked up once, on first access. The lookup tables map ToolbarViewLookup
         * indexes 0 to 5 to back, background, external close, close text, rotate minus and rotate
         * plus. ToolbarButtonLookup maps 0 to close, 1 to search and 2 to the tools opener.
         */
        val background = lazy { ToolbarViewLookup.find(this, 1) }
        val back = lazy { ToolbarViewLookup.find(this, 0) }
        val externalClose = lazy { ToolbarViewLookup.find(this, 2) }
        val closeText = lazy { ToolbarViewLookup.find(this, 3) }
        val closeButton = lazy { ToolbarButtonLookup.find(this, 0) }
        val searchButtonView = lazy { ToolbarButtonLookup.find(this, 1) }
        val headerView = lazy { CloseTitleHolder(findView(R.id.fragment_configurator_close_title_container)) }
        val topSelectionView = lazy { findView(R.id.fragment_part_chooser_top_selection) as TalrerelTextView }
        val mainContentView = lazy { findView(R.id.fragment_part_chooser_main_content) as ViewGroup }
        val toolsView = lazy { findView(R.id.fragment_part_chooser_tools) as TalrerelLinearLayout }
        val toolsContainerView = lazy { findView(R.id.fragment_part_chooser_tools_container) as TalrerelFrameLayout }
        val toolsOpenerView = lazy { ToolbarButtonLookup.find(this, 2) }
        val rotateMinus = lazy { ToolbarViewLookup.find(this, 4) }
        val rotatePlus = lazy { ToolbarViewLookup.find(this, 5) }
        val opacityToggle = lazy { ToolbarSwitchLookup.find(this, 1) }
        val applyEverywhereToggle = lazy { ToolbarSwitchLookup.find(this, 0) }

        /** Hears the two switches into the session's configuration flags while the view lives. */
        var flagsOwner: ConfigurationFlagsOwner? = null

        /**
         * The recycler and the empty view start hidden, and recyclerVisible starts false, so the
         * first refreshTabs fades the tab bar in. The tools container is only as wide as its
         * content on tablets and full width elsewhere.
         */
        override fun onViewCreated(bundle: Bundle?) {
            val view = findView(R.id.fragment_part_chooser_main_buttons) as RecyclerView
            recycler = view
            view.visibility = View.GONE
            toolsContainer().layoutParams.width =
                if (isTablet) ViewGroup.LayoutParams.WRAP_CONTENT else ViewGroup.LayoutParams.MATCH_PARENT
            BackgroundStyler.setRoundedBackground(toolsContainer(),
                resources.getDimensionPixelOffset(R.dimen.button_rounded_radius).toFloat(),
                isTablet, isTablet, false, false)
            recyclerVisible = false
            val emptyView = findView(R.id.fragment_part_chooser_main_emptyview) as TalrerelTextView
            mainEmptyView = emptyView
            emptyView.visibility = View.GONE
            closeText.value.visibility =
                if (resources.getBoolean(R.bool.configurator_menu_button_texts)) View.VISIBLE else View.GONE
            header().onViewCreated(bundle)
            toolsOpener().setOnClickListener { setToolsExpanded(!toolsExpanded) }
            // The two switches are bound to the configurator's configuration flags for the life of
            // the view. The apply-everywhere switch shows only when the host's feature-flag
            // preference is true, and is hidden when there is no host.
            flagsOwner = ConfigurationFlagsOwner(Presenters.configurator().controller.withCache { it }, applyEverywhereSwitch(), opacitySwitch())
            applyEverywhereSwitch().visibility = if (AppController.getImplementation().host?.getBooleanPreference(Preferences.FeatureFlag.APPLY_EVERYWHERE_SHADE_TOGGLE) == true) View.VISIBLE else View.GONE
        }

        /**
         * The flags binding made in onViewCreated is released here.
         */
        override fun onViewDestroyed() {
            header()
            flagsOwner?.dispose()
        }

        /**
         * Returns the auto open tool preference.
         */
        fun autoOpenTools(): Boolean {
            // The value is kept in the companion, so it is shared by every container in the
            // process. It starts from the resource, and setToolsExpanded replaces it with the
            // user's last expand or collapse.
            if (autoOpenChooserTools == null) autoOpenChooserTools = resources.getBoolean(R.bool.auto_open_chooser_tools)
            return autoOpenChooserTools!!
        }

        /**
         * Expand / collapse tools at the bottom.
         */
        fun setToolsExpanded(expand: Boolean) {
            // Repeating the current state does nothing. The chosen state becomes the shared
            // auto-open preference before the panel animates and the arrow icon flips.
            if (toolsExpanded == expand) return
            autoOpenChooserTools = expand
            toolsExpanded = expand
            val animator = ViewAnimator(
                toolsContainer(),
                if (toolsExpanded) AnimationType.EXPAND_HEIGHT else AnimationType.COLLAPSE_HEIGHT,
                null
            )
            animator.setSpeed(AnimationSpeed.ANIMATE)
            animator.start()
            toolsOpener().setImageResource(
                if (toolsExpanded) R.drawable.ic_action_arrow_bottom else R.drawable.ic_action_arrow_top
            )
        }

        /**
         * The apply everywhere toggle.
         */
        fun applyEverywhereSwitch(): SwitchCompat {
            return applyEverywhereToggle.value
        }

        fun mainContent(): ViewGroup {
            return mainContentView.value
        }

        fun opacitySwitch(): SwitchCompat {
            return opacityToggle.value
        }

        fun searchButton(): TalrerelImageButton {
            return searchButtonView.value
        }

        fun header(): CloseTitleHolder {
            return headerView.value
        }

        fun toolsContainer(): TalrerelFrameLayout {
            return toolsContainerView.value
        }

        fun toolsOpener(): TalrerelImageButton {
            return toolsOpenerView.value
        }

        fun topSelection(): TalrerelTextView {
            return topSelectionView.value
        }
    }

    /**
     * Shared across all containers: autoOpenChooserTools outlives any one view holder.
     */
    companion object ChooserCompanion {

        /**
         * True if the tools are auto expanded.
         */
        var autoOpenChooserTools: Boolean? = null

        /**
         * Returns the auto apply mode of the specific switch.
         *
         * @param isSameColorsEverywhereSwitch Is this for the same colors everywhere switch ?
         * @param autoApplyEverywhere Apply everywhere switch.
         * @return The switch mode.
         */
        fun autoApplyMode(isSameColorsEverywhereSwitch: Boolean, autoApplyEverywhere: SwitchCompat): AutoApplyMode {
            // Compute the auto apply everywhere mode.
            return if (isSameColorsEverywhereSwitch) {
                // For example, the same-colours switch checked gives FORCE_AUTOAPPLY and unchecked
                // gives FORCE_NO_AUTOAPPLY. Any other switch gets DEFAULT, whatever its state.
                if (autoApplyEverywhere.isChecked) AutoApplyMode.FORCE_AUTOAPPLY else AutoApplyMode.FORCE_NO_AUTOAPPLY
            } else {
                AutoApplyMode.DEFAULT
            }
        }
    }
}
