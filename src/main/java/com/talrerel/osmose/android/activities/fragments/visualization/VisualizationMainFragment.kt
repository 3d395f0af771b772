package com.talrerel.osmose.android.activities.fragments.visualization

import android.content.Context
import android.graphics.Point
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.BaseInterpolator
import android.view.animation.DecelerateInterpolator
import android.view.animation.OvershootInterpolator
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.bumptech.glide.Glide
import com.google.android.gms.internal.measurement.ScreenHelpers
import app.base.common.storage.prefs.PreferenceStore
import app.base.BaseActivity
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import com.talrerel.osmose.android.activities.fragments.DefaultingBlock
import com.talrerel.osmose.android.activities.fragments.FragmentManagerAction
import com.talrerel.osmose.android.activities.fragments.FragmentManagerRetry
import com.talrerel.osmose.android.activities.fragments.ScreenshotatorFragment
import com.talrerel.osmose.android.activities.fragments.catalog.MultiCatalogFragment
import app.client.main.android.ui.common.dialogs.InfoDialog as MessageDialogFragment
import com.talrerel.osmose.android.activities.fragments.dialogs.ProjectCreationDialogFragment
import com.talrerel.osmose.android.activities.fragments.visualization.menus.SubmenuController
import com.talrerel.osmose.android.adapters.RecapBannerAdapter
import com.talrerel.osmose.android.showcase.ModeResolver as HelpManager
import com.talrerel.osmose.android.interfaces.controllers.Controller
import com.talrerel.osmose.android.interfaces.controllers.RecapController
import com.talrerel.osmose.android.interfaces.listeners.HelpListener
import com.talrerel.osmose.android.models.RecapEntry
import com.talrerel.osmose.android.poldem.noeme.R
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem
import app.project.ui.AnimationSpeed as AnimationMode
import com.talrerel.osmose.android.util.DestinationResolver
import app.project.ui.StepByStep as StepByStepHelp
import app.project.ui.AnimationType as ViewAnimation
import app.project.ui.ViewAnimator
import app.screenshot.ScreenshotManager
import app.ui.visualization.callbacks.TouchEventHandler
import app.ui.visualization.callbacks.OpenCameraClickListener
import app.ui.visualization.callbacks.PhotoCallback
import app.configurator.ConfiguratorHost
import app.configurator.model.loading.DialogManager
import app.ui.visualization.callbacks.PhotoHandler
import app.project.controller.listener.PhotoListener
import com.talrerel.osmose.android.activities.fragments.camera.CameraFragment
import app.project.ui.ViewUtils
import app.project.ui.UrlOpener
import app.popup.ItemPopup.PoiItem as PointOfInformationItem
import app.popup.ItemPopup.PopupItem
import com.talrerel.osmose.android.util.popups.PopupItemListener
import ui.recycler.RecyclerBuilder as RecyclerBinding
import com.talrerel.osmose.android.util.views.TalrerelImageView
import com.talrerel.osmose.android.util.views.TalrerelTextView
import com.talrerel.osmose.android.util.views.layouts.TalrerelButtonLayout
import com.talrerel.osmose.core.database.CacheHolder
import com.example.app.core.database.cache.CompanyCache
import app.cache.manager.CacheManager.CacheType
import core.datalayer.DataCache
import core.datalayer.cached.VersionData
import com.talrerel.osmose.core.debug.metrics.Metrics
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.configuration.ModelConfiguration
import com.talrerel.osmose.core.model.enums.application.Strings
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.Project
import com.talrerel.osmose.core.model.objects.runtime.views.TopBannerRecap
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationViewCategoryChooser
import com.talrerel.osmose.core.model.objects.server.Category
import com.talrerel.osmose.core.model.objects.server.CategoryChild
import com.talrerel.osmose.core.model.objects.server.PointOfInformation
import com.talrerel.osmose.core.presentation.presenters.configurator.toolbox.ToolboxState
import com.talrerel.osmose.core.presentation.presenters.configurator.toolbox.ToolboxTarget
import com.talrerel.osmose.core.presentation.presenters.project.Destination
import com.talrerel.osmose.core.presentation.registry.Presenters
import com.talrerel.osmose.core.presentation.state.ProjectCreationInfo
import com.talrerel.osmose.core.presentation.state.ProjectState
import com.talrerel.osmose.core.presentation.views.CameraView
import com.talrerel.osmose.core.presentation.views.CatalogView
import com.talrerel.osmose.core.presentation.views.ConfiguratorView
import com.talrerel.osmose.core.presentation.views.FinalizeView
import com.talrerel.osmose.core.presentation.views.MetricsView
import com.talrerel.osmose.core.presentation.views.ProjectView
import com.talrerel.osmose.core.presentation.views.RecapView
import com.talrerel.osmose.core.presentation.views.ScreenshotView
import com.talrerel.osmose.core.util.MutablePair
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.io.File
import app.analytics2.AppController
import app.analytics2.navigation.Section
import engine.scene.SceneBridge
import app.catalog.tabs.TabsController
import com.talrerel.osmose.android.interfaces.controllers.catalog.CatalogTab
import app.input.ButtonInput
import app.visualization.menu.ButtonClick
import app.visualization.menu.ControlsMenu
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d

/**
 * BaseFragment's type argument is the receiver of the run helpers' blocks, so inside them members
 * such as topBanner() or closeButton resolve against the holder first, and the fragment itself
 * must be reached as this@VisualizationMainFragment.
 */
class VisualizationMainFragment :
  BaseFragment<VisualizationViewHolder>(),
  ConfiguratorView,
  CatalogView,
  ScreenshotView,
  FinalizeView,
  CameraView,
  ProjectView,
  MetricsView,
  PopupItemListener,
  RecapView,
  HelpListener,
  ButtonClick.Receiver {
  /**
   * Null until onCreate builds it; updateTopBanner and onCreateView dereference it with !!, so
   * both rely on onCreate having run first.
   */
  var recapAdapter: RecapBannerAdapter? = null
  /**
   * Read from a resource in onAttach; each catalog, datasheet and replacement transaction passes
   * it as the third argument to beginToolboxTransaction.
   */
  var fullscreenCatalog = false
  var pendingAction: ((VisualizationViewHolder) -> Unit)? = null
  /**
   * Consulted first by onBackPressed, and while enabled it keeps updateToolboxVisibility from
   * hiding the toolbox.
   */
  val toolboxFlag = ToolboxFlag()
  val touchEventHandler = TouchEventHandler()
  /**
   * The callback closes the overlay on the view holder through runWithViewContent whenever the
   * manager invokes it.
   */
  val screenshotManager = ScreenshotManager(this) { runWithViewContent { closeOverlay() } }
  /**
   * onResume checks first and, when it is true, replays initialization with the bundle kept in
   * second and AnimationMode.INSTANT.
   */
  val viewInitializationPending = MutablePair<Boolean, Bundle?>(false, null)

  /**
   * Lets helpers that are handed only the flag reach the fragment through its fragment property,
   * as OpenScreenshotAction does in onScreenshotSaved.
   */
  inner class ToolboxFlag {
    var enabled = false
    val fragment: VisualizationMainFragment get() = this@VisualizationMainFragment

    // While enabled, back is always reported as consumed, because closing goes through
    // runClosingToolbox with ToolboxCloseDefault as the fallback; while disabled, false lets
    // onBackPressed move on to the catalog panel.
    fun handleBack(): Boolean {
      if (this.enabled) {
        this@VisualizationMainFragment.runClosingToolbox(ToolboxCloseDefault(this), ToolboxCloseAction(this))
        return true
      }
      return false
    }
  }

  /**
   * Fills the step-help card inside view from step: it picks the content by step type, then sets
   * the progress line, the bar and the next button.
   */
  fun fillStepHelp(view: View, step: StepByStepHelp.Step) {
    val title = view.findViewById<TextView>(R.id.fragment_visualization_step_help_title)
    val titleDivider = view.findViewById<View>(R.id.fragment_visualization_step_help_title_divider)
    val text = view.findViewById<TextView>(R.id.fragment_visualization_step_help_text)
    val photo = view.findViewById<TalrerelImageView>(R.id.fragment_visualization_step_help_photo)
    val close = view.findViewById<View>(R.id.fragment_visualization_step_help_close)
    val progressTitle = view.findViewById<TextView>(R.id.fragment_visualization_step_help_progress_title)
    val progressBar = view.findViewById<ProgressBar>(R.id.fragment_visualization_step_help_progress)
    val nextButton = view.findViewById<TextView>(R.id.fragment_visualization_step_help_next)
    // The branch goes by the type's ordinal: 0 shows the title, divider and text with the step's
    // strings; 1 and 2 show only the photo, each with its own drawable loaded through Glide; any
    // other ordinal throws IllegalArgumentException.
    when (step.help.type.ordinal) {
      0 -> {
        title.visibility = View.VISIBLE
        titleDivider.visibility = View.VISIBLE
        text.visibility = View.VISIBLE
        photo.visibility = View.GONE
        title.text = step.title
        text.text = step.text
      }
      1 -> {
        title.visibility = View.GONE
        titleDivider.visibility = View.GONE
        text.visibility = View.GONE
        photo.visibility = View.VISIBLE
        photo.set(Glide.with(this).load(R.drawable.tuto_ar))
      }
      2 -> {
        title.visibility = View.GONE
        titleDivider.visibility = View.GONE
        text.visibility = View.GONE
        photo.visibility = View.VISIBLE
        photo.set(Glide.with(this).load(R.drawable.tuto_360))
      }
      else -> throw IllegalArgumentException("Unsuported step type : " + step.help.type)
    }
    // A fresh close listener is set on each fill, replacing the one from the previous step.
    close.setOnClickListener(StepHelpCloseListener(this))
    // step.index is zero-based; for index 2 of stepCount 5 the title reads the step string plus "
    // 3/5", the bar gets max 5 and progress 3, and the button gets the next label because 3 < 5.
    val stepNumber = step.index + 1
    val progressText = StringBuilder(16)
      .append(ScreenHelpers.getFragmentString(this, R.string.step)).append(" ")
      .append(stepNumber).append("/").append(step.stepCount).toString()
    progressTitle.text = progressText
    progressBar.max = step.stepCount
    progressBar.progress = stepNumber
    // Only on the last step, where stepNumber equals stepCount (5 of 5 in the example), does the
    // button switch to the close label.
    nextButton.text = ScreenHelpers.getFragmentString(this, if (stepNumber < step.stepCount) R.string.next else R.string.close)
    nextButton.setOnClickListener(StepHelpNextListener(this, step))
  }

  /**
   * step may be null, as updateTutorialState passes it; the hide action runs only through the view
   * holder.
   */
  fun hideStepHelp(step: StepByStepHelp.Step?) {
    runWithViewContent(HideStepHelpAction(this, step))
  }

  fun showStepHelp(step: StepByStepHelp.Step?) {
    runWithViewContent(ShowStepHelpAction(this, step))
  }

  /**
   * Accepts only input ordinals 1, 10 and 11; 1 opens the cart, while 10 and 11 ask
   * DestinationResolver and need a non-null answer because of the !!. Any other ordinal throws
   * before the project presenter is called.
   */
  fun openRecapOrCart(input: FinalizeView.Input) {
    val destination: Destination = when (input.ordinal) {
      1 -> Destination.CART
      10 -> DestinationResolver.sendDestination(requireContext())!!
      11 -> DestinationResolver.exportDestination(requireContext())!!
      else -> throw IllegalArgumentException("Unsupported input : $input")
    }
    Presenters.project().open(destination, input)
  }

  /**
   * runIfViewAvailable takes a fallback first and the view block second, as isOverlayDisplayed's
   * FalseSupplier shows; here the fallback keeps the bundle and the block initializes with mode.
   */
  fun initializeView(bundle: Bundle?, mode: AnimationMode) {
    runIfViewAvailable(PendingViewInitialization(this, bundle), ViewInitialization(this, mode))
  }

  fun showConfiguratorHelp() {
    runWithViewContent(ShowConfiguratorHelpAction(this))
  }

  /**
   * The same defaultBehavior serves as the fallback without a view and is paired with the Boolean
   * block through DefaultingBlock.
   */
  fun runClosingToolbox(defaultBehavior: () -> Unit, block: VisualizationViewHolder.() -> Boolean) {
    runIfViewAvailable(defaultBehavior, DefaultingBlock(block, defaultBehavior))
  }

  override fun showViewpoints() {
    // Inside the block, showViewpoints(fm) binds to the holder's overload that takes the fragment
    // manager, not to this method; the same pattern repeats in the show and hide methods below.
    runWhenStopped { fm -> showViewpoints(fm) }
  }

  override fun hideViewpoints() {
    runWhenStopped { fm -> hideViewpoints(fm) }
  }

  override fun isOverlayDisplayed(): Boolean {
    // Without a view, FalseSupplier makes the answer false.
    return runIfViewAvailable(FalseSupplier, { isOverlayDisplayed() })
  }

  override fun showToolboxTarget(target: ToolboxTarget) {
    runWhenStopped { fm -> showToolboxTarget(fm, target) }
  }

  override fun isProcessing(): Boolean {
    return Presenters.configurator().isProcessing()
  }

  override fun hideScreenshotator() {
    // The screenshotator lives in the activity's screenshot container, so the host must be a
    // BaseActivity or the cast throws.
    runWhenStarted { fm ->
      val activity = this@VisualizationMainFragment.activity as BaseActivity
      val fragment = fm.findFragmentByTag("ScreenshotatorFragmentTag")
      if (fragment != null) {
        // commitNow removes the fragment synchronously, so it is gone before the container fades
        // out; the fade-out starts even when no fragment had the tag.
        fm.beginTransaction().setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
          .remove(fragment).commitNow()
      }
      ViewAnimator(activity.screenshotContainer(), ViewAnimation.ALPHA_OUT, null).start()
    }
  }

  override fun showLighting() {
    runWhenStopped { fm -> showLighting(fm) }
  }

  override fun hideRecap(recapStyle: RecapView.Style) {
    runWhenStopped { fm -> hideRecap(fm) }
  }

  /**
   * Returns true only for CONFIGURATOR_SCREEN_ID, after showing the configurator help; the
   * step-by-step key tells the toolbox the step help was displayed but still returns false, as
   * does any other key.
   */
  override fun onHelpDismissed(key: Any): Boolean {
    if ("CONFIGURATOR_SCREEN_ID" == key) {
      runWithViewContent(ShowConfiguratorHelpAction(this))
      return true
    }
    if ("MainVisualizationFragmentStepByStepHelp" == key) {
      Presenters.configurator().toolbox().onStepHelpDisplayed()
    }
    return false
  }

  override fun onFinalizeFileReady(file: File?, source: FinalizeView.Input) {
    // recapController picks the controller from source and throws for a source it does not
    // support.
    recapController(source).onFileReady(file, source)
  }

  override fun hideLighting() {
    runWhenStopped { fm -> hideLighting(fm) }
  }

  override fun hideConfigurationDetails() {
    runWhenStopped { fm -> hideConfigurationDetails(fm) }
  }

  /**
   * Maps ordinal 1 to RECAP_CART and ordinals 10 and 11 to RECAP_SEND; a null source or any other
   * ordinal falls through to the IllegalArgumentException. The controller is initialized only on
   * its first use, so later calls reuse it as is.
   */
  fun recapController(source: FinalizeView.Input?): RecapController {
    if (source != null) {
      val type = when (source.ordinal) {
        1 -> Controller.ControllerKey.RECAP_CART
        10, 11 -> Controller.ControllerKey.RECAP_SEND
        else -> null
      }
      if (type != null) {
        // controllerProvider must be set here, or the !! throws.
        val recap = controllerProvider!!.controllerFor(type) as RecapController
        if (!recap.isInitialized()) {
          recap.init()
        }
        return recap
      }
    }
    throw IllegalArgumentException("Unsupported project finalize source : $source")
  }

  override fun onInput(input: FinalizeView.Input) {
    runWithViewContent {
      // Ordinals 1, 10 and 11 go to openRecapOrCart, which accepts exactly those three, so this
      // path never hits its exception; 5 and 28 to 30 open submenus, 90 finishes the activity, and
      // any other ordinal does nothing.
      when (input.ordinal) {
        1 -> this@VisualizationMainFragment.openRecapOrCart(input)
        5 -> submenuController.open(buttonContainers, SubmenuController.Submenu.CAMERA_MODES, true, null)
        90 -> this@VisualizationMainFragment.requireActivity().finish()
        10, 11 -> this@VisualizationMainFragment.openRecapOrCart(input)
        28 -> submenuController.open(buttonContainers, SubmenuController.Submenu.MENU_CONFIGURATOR, true, null)
        29 -> submenuController.open(buttonContainers, SubmenuController.Submenu.MENU_END_ACTIONS, true, null)
        30 -> submenuController.open(buttonContainers, SubmenuController.Submenu.MENU_GENERAL, true, null)
      }
    }
  }

  override fun onProjectSaved(captureProject: Project) {
    // A saved project can be sent and edited.
    runWithViewContent(ShowSendAndEdit)
    // The action lambda captures captureProject, so the snackbar opens exactly the project that
    // was just saved.
    ScreenHelpers.showSnackbar(
      controllerProvider!!,
      ScreenHelpers.getFragmentString(this, R.string.sentence_success_saved),
      0,
      ScreenHelpers.getFragmentString(this, R.string.open_project),
      { Presenters.project().openProject(captureProject) },
      false,
      18,
      null
    )
  }

  /**
   * Passes active to the 3D child fragment on a computation thread; callers pass true from
   * onScreenVisible and switchMode and false from onScreenHidden.
   */
  fun update3DState(active: Boolean) {
    // When the settings use the camera and IS_AR_CORE_AVAILABLE is set, the method returns at once
    // and the 3D fragment is left as it is.
    if (Presenters.configurator().data().settings.useCamera()) {
      if (PreferenceStore.getBoolean(requireContext(), "IS_AR_CORE_AVAILABLE")) {
        return
      }
    }
    val fragment = childFragmentManager.findFragmentById(R.id.fragment_visualization_3d)
    if (fragment != null) {
      // The subscription starts at once, and its disposable is tracked under the key "3DState";
      // without a 3D child fragment nothing is scheduled.
      stateTracker.track(
        "3DState",
        Completable.fromRunnable { controllerProvider!!.update3DFragment(fragment, active) }
          .subscribeOn(Schedulers.computation())
          .subscribe()
      )
    }
  }

  override fun showPanorama() {
    runWhenStopped { fm -> showPanorama(fm) }
  }

  override fun showCatalog(configuration: Configuration?, category: Category?) {
    runWhenStopped { fm ->
      val fullscreen = fullscreenCatalog
      // With a configuration, the catalog opens on its collection with the configuration in the
      // pair; with null, there are no start values and only the root item is passed.
      val startValues = if (configuration != null) {
        val configurationPair = CatalogItem.ConfigurationPair(configuration.furniture().id())
        configurationPair.configuration = configuration
        val companyCache = CacheHolder.instance!!.cacheManager.getOrCreateCache(CacheType.COMPANIES) as CompanyCache
        val company = companyCache.getCompany(configuration.furniture().catalog())
        CatalogItem(
          displayMode = CatalogItem.DisplayMode.COLLECTION,
          catalog = configuration.furniture().catalog(),
          company = company,
          collection = configuration.collection(),
          configurationPair = configurationPair
        )
      } else {
        null
      }
      val rootItem = CatalogItem.createRootItem(requireContext())
      val versionData = DataCache.instance.getData(DataCache.DataLayerType.VERSION) as VersionData
      var bookmarks: CatalogItem? = null
      // With bookmarks enabled a current catalog must exist, since catalog!! throws otherwise;
      // with them disabled, bookmarks stays null.
      if (ModelConfiguration.isConfiguratorBookmarksEnabled) {
        val catalog = DataCache.instance.getCatalogs().findCurrent(false)
        val companyCache = CacheHolder.instance!!.cacheManager.getOrCreateCache(CacheType.COMPANIES) as CompanyCache
        val company = companyCache.getCompany(catalog!!)
        bookmarks = CatalogItem(displayMode = CatalogItem.DisplayMode.BOOKMARKS, catalog = catalog, company = company)
      }
      val fragment = MultiCatalogFragment.newInstance(
        Controller.ControllerKey.MULTI_CATALOG_IN_VISUALIZATION,
        rootItem,
        startValues,
        bookmarks
      )
      // The panel goes into the toolbox's right container under "MultiCatalogFragmentTag", the tag
      // every hide method below looks up.
      beginToolboxTransaction(fm, false, fullscreen)
        .add(R.id.visualization_toolbox_right_container, fragment, "MultiCatalogFragmentTag")
        .commitNow()
    }
  }

  override fun hidePanorama() {
    runWhenStopped { fm -> hidePanorama(fm) }
  }

  fun updateToolboxVisibility() {
    runWithViewContent {
      val noToolbox = Presenters.configurator().toolbox().mode() == ToolboxState.Mode.NO_TOOLBOX
      // Hidden only when the flag is disabled and the mode is NO_TOOLBOX; with the flag enabled,
      // hidden is false whatever the mode is.
      val hidden = if (!this@VisualizationMainFragment.toolboxFlag.enabled) noToolbox else false
      this@VisualizationMainFragment.controllerProvider!!.setToolboxHidden(hidden)
    }
  }

  override fun setSelectionMode(enabled: Boolean) {
    runWhenViewAvailable { setSelectionMode(enabled) }
  }

  /**
   * The toolbox gets back first, then the catalog panel; when they do not consume it, visibility is
   * refreshed before back propagates.
   */
  override fun onBackPressed(): Boolean {
    if (this.toolboxFlag.handleBack()) {
      return true
    }
    // The safe cast turns a missing panel, or a fragment of another type, into null, which counts
    // as not consumed.
    if ((childFragmentManager.findFragmentByTag("MultiCatalogFragmentTag") as? MultiCatalogFragment)?.onBackPressed() == true) return true
    this.updateToolboxVisibility()
    return false
  }

  override fun showShareMenu() {
    runWhenStopped { fm -> showShareMenu(fm) }
  }

  override fun hideShareMenu() {
    runWhenStopped { fm -> hideShareMenu(fm) }
  }

  override fun onScreenVisible() {
    update3DState(true)
  }

  override fun showScreenshotator() {
    runWhenStarted { fm ->
      val activity = this@VisualizationMainFragment.activity as BaseActivity
      val fragment = ScreenshotatorFragment()
      // The container is emptied before the add, so only the new screenshotator fragment ends up
      // in it.
      activity.screenshotContainer().removeAllViews()
      fm.beginTransaction().setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
        .add(activity.screenshotContainer().id, fragment, "ScreenshotatorFragmentTag").commitNow()
      ViewAnimator(activity.screenshotContainer(), ViewAnimation.ALPHA_IN, null).start()
    }
  }

  override fun hideReplacementCatalog() {
    runWhenStopped { fm ->
      val fullscreen = fullscreenCatalog
      // Catalog, replacement catalog and datasheet share this tag, so this removes whichever of
      // them is open.
      val fragment = fm.findFragmentByTag("MultiCatalogFragmentTag")
      if (fragment != null) {
        beginToolboxTransaction(fm, false, fullscreen).remove(fragment).commitNow()
      }
    }
  }

  override fun refreshSelection() {
    runWithViewContent { refreshSelection() }
    // The side view's album follows the selection.
    if (ModelConfiguration.isConfiguratorAlbumEnabled) runWhenStopped(block = ShowAlbum)
  }

  override fun showFilters() {
    runWhenStopped { fm -> showFilters(fm) }
  }

  override fun hideFilters() {
    runWhenStopped { fm -> hideFilters(fm) }
  }

  override fun hidePriceDetails(enableDivider: Boolean) {
    runWhenStopped { fm -> hidePriceDetails(fm) }
  }

  override fun showReplacementCatalog(toReplace: Configuration) {
    runWhenStopped { fm ->
      val fullscreen = fullscreenCatalog
      // The pair keeps the configuration to be replaced, so the catalog opens on its collection in
      // replacement mode.
      val configurationPair = CatalogItem.ConfigurationPair(toReplace.furniture().id())
      configurationPair.configuration = toReplace
      val companyCache = CacheHolder.instance!!.cacheManager.getOrCreateCache(CacheType.COMPANIES) as CompanyCache
      val company = companyCache.getCompany(toReplace.furniture().catalog())
      val fragment = MultiCatalogFragment.newInstance(
        usage = Controller.ControllerKey.MULTI_CATALOG_REPLACEMENT_IN_VISUALIZATION,
        startValues = CatalogItem(
          displayMode = CatalogItem.DisplayMode.COLLECTION_FOR_REPLACEMENT,
          catalog = toReplace.furniture().catalog(),
          company = company,
          collection = toReplace.collection(),
          configurationPair = configurationPair
        )
      )
      beginToolboxTransaction(fm, false, fullscreen)
        .add(R.id.visualization_toolbox_right_container, fragment, "MultiCatalogFragmentTag")
        .commitNow()
    }
  }

  override fun showProjectCreation() {
    // One block is handed to both the action and the retry wrapper, so the dialog is built the
    // same way whichever of them runs it.
    val block: VisualizationViewHolder.(FragmentManager) -> Unit = { fm ->
      val dialog = ProjectCreationDialogFragment.newInstance(
        this@VisualizationMainFragment.requireContext(),
        Presenters.configurator().data().projectState.project
      )
      dialog.setListener(this@VisualizationMainFragment)
      dialog.show(fm, "VisualizationProjectCreation")
    }
    runWhenReady(FragmentManagerAction(this, block, true), FragmentManagerRetry(this, true, block))
  }

  override fun showEffectResult(effectResult: File) {
    runWhenStopped { fm -> showEffectResult(fm, effectResult) }
  }

  override fun refreshHistory() {
    runWithViewContent { refreshHistory() }
  }

  override fun clearToolboxSelection() {
    Presenters.configurator().toolbox().select(null)
  }

  override fun refreshPrice() {
    runWithViewContent { refreshPrice() }
  }

  override fun refreshToolbox() {
    runWhenViewAvailable { refreshToolbox() }
    // A closed toolbox takes the part chooser away.
    if (Presenters.configurator().toolbox().target() == null) runWhenStopped { fm -> RemovePartChooser(this, fm) }
  }

  override fun checkArCoreSupport() {
    // prepareView runs even when no popup follows.
    prepareView()
    val context = requireContext()
    // The popup needs three things: AR_CORE_COMPATIBILITY_POPUP unset, the enable_arcore_support
    // resource true and IS_AR_CORE_AVAILABLE false.
    if (!PreferenceStore.getBoolean(context, "AR_CORE_COMPATIBILITY_POPUP")) {
      val arCoreAvailable = PreferenceStore.getBoolean(context, "IS_AR_CORE_AVAILABLE")
      if (resources.getBoolean(R.bool.enable_arcore_support) && !arCoreAvailable) {
        val title = ScreenHelpers.getFragmentString(this, R.string.information)
        val message = ScreenHelpers.getFragmentString(this, R.string.arcore_unsupported)
        val positiveText = ScreenHelpers.getFragmentString(this, R.string.ok)
        val dialog = MessageDialogFragment()
        val bundle = Bundle()
        bundle.putString("TitleKey", title)
        bundle.putString("MessageKey", message)
        bundle.putString("PositiveTextKey", positiveText)
        // A non-cancelable dialog with no cancel button, so the only way out is the positive
        // button, whose result goes to ArCoreDialogListener.
        bundle.putBoolean("CancelButtonKey", false)
        dialog.arguments = bundle
        dialog.isCancelable = false
        dialog.resultCallback = ArCoreDialogListener(this)
        dialog.show(childFragmentManager, "ARCORE_UNSUPPORTED_DIALOG")
      }
    }
  }

  override fun onScreenHidden() {
    update3DState(false)
  }

  override fun showRecap(recapStyle: RecapView.Style) {
    runWhenStopped { fm -> showRecap(fm, recapStyle) }
  }

  override fun showPointOfInformation(poii: PointOfInformation) {
    runWhenStopped {
      // The fragment is passed as the popup listener, and its onPopupItemShown and
      // onPopupItemHidden do nothing.
      popups().show(this@VisualizationMainFragment, PointOfInformationItem(poii), AnimationMode.ANIMATE)
    }
  }

  override fun refreshCameraButton() {
    runWhenViewAvailable { refreshCameraButton() }
  }

  override fun updateTopBanner(bannerState: RecapView.BannerState, listChanged: Boolean, recap: TopBannerRecap?) {
    runWithViewContent {
      val banner = topBanner()
      val adapter = this@VisualizationMainFragment.recapAdapter!!
      val state = Presenters.configurator().data().projectState
      // An empty variant selection is passed as null; the same rule is repeated for the price
      // string further down.
      val displayPrice = state.project.displayPrice(if (state.variantSelection.isEmpty()) null else state.variantSelection)
      // Every state except DISABLED counts as expanded, so HIDDEN keeps the banner expanded and
      // only collapses the recap container further down.
      val expanded = bannerState != RecapView.BannerState.DISABLED
      val hasProjectName = state.isSaved() && state.project.name().isNotEmpty()
      val hasSelection = !state.selection().isEmpty()
      // The title is the project name when a saved, named project has nothing selected; otherwise
      // it is the selected configuration's furniture name (blank becomes ""), else the selection
      // count plus the multiple-selection text (3 items give "3 " and that text), else the
      // products text formatted with the basic configuration count.
      val title: String = if (hasProjectName && !hasSelection) {
        state.project.name()
      } else {
        val configuration = state.selectedConfiguration()
        if (configuration != null) {
          val name = configuration.furniture().name()
          if (name == null || name.isBlank()) "" else name
        } else if (hasSelection) {
          StringBuilder(50).append(state.selection().size).append(" ")
            .append(Model.instance().text(Strings.CONFIGURATOR_SELECTION_MULTIPLE)).toString()
        } else {
          String.format(
            Model.instance().text(Strings.CONFIGURATOR_N_PRODUCTS),
            state.project.basicConfigurations().size
          )
        }
      }
      val recapVisible = banner.recapEnabled && state.recapVisibility() != ProjectState.RecapVisibility.HIDDEN
      // The banner shows when any one of the four holds: expanded, a displayed price, a non-blank
      // title or a visible recap.
      banner.setVisible(expanded || displayPrice || !title.isBlank() || recapVisible, AnimationMode.ANIMATE)

      val priceType = if (state.project.hasConfigurationWithVariants()) {
        TopBannerViewHolder.PriceType.INDICATIVE_PRICE_VARIANTS
      } else {
        TopBannerViewHolder.PriceType.INDICATIVE_PRICE_SIMPLE
      }
      // Price labels and icon are rebuilt only when the price type changes between the variants
      // and simple kinds.
      if (priceType != banner.priceType) {
        banner.priceType = priceType
        banner.updatePriceLabels()
        banner.updatePriceIcon()
      }

      // Each transitionVisibility reads the old flag before the new one is stored right after it,
      // so the transition runs from the real previous state.
      banner.transitionVisibility(
        banner.expanded,
        expanded,
        banner.recapView(),
        banner.expandTransition,
        banner.collapseTransition,
        null
      )
      banner.expanded = expanded

      // The list is resubmitted only when listChanged; posting to the RecyclerView defers the
      // submit, and a null recap clears the list.
      if (listChanged) {
        if (recap == null) {
          adapter.recyclerView.post { adapter.submitItems(emptyList()) }
        } else {
          val items = ArrayList<RecapBannerAdapter.EntryItem>()
          for (recapItem in RecapEntry.fromItems(recap.items, false)) {
            items.add(adapter.EntryItem(recapItem))
          }
          adapter.recyclerView.post { adapter.submitItems(items) }
        }
      }

      val hidden = bannerState == RecapView.BannerState.HIDDEN
      // banner.expanded was just updated, so this height animation runs only for an expanded
      // banner; HIDDEN collapses with deceleration, and anything else expands with overshoot over
      // 300 ms.
      if (banner.expanded) {
        val animation = if (hidden) ViewAnimation.COLLAPSE_HEIGHT else ViewAnimation.EXPAND_HEIGHT
        val interpolator: BaseInterpolator = if (hidden) DecelerateInterpolator() else OvershootInterpolator()
        val animator = ViewAnimator(banner.recapContainer, animation, null)
        animator.setInterpolator(interpolator)
        animator.duration = 300.0.toLong()
        animator.start()
      }

      val expandButtonAnimator = ViewAnimator(banner.expandButton(), ViewAnimation.ALPHA_OUT, null)
      // The expand button fades out and ExpandButtonUpdate runs once that animation ends,
      // receiving hidden.
      expandButtonAnimator.onEnd = Runnable(ExpandButtonUpdate(banner, hidden))
      expandButtonAnimator.start()

      val price = if (displayPrice) {
        state.project.getTotalPriceAsStringWithMoneySymbol(
          if (state.variantSelection.isEmpty()) null else state.variantSelection
        )
      } else {
        ""
      }
      banner.transitionVisibility(
        banner.priceVisible,
        displayPrice,
        banner.priceContainer(),
        banner.fadeTransition,
        banner.fadeTransition,
        PriceUpdate(banner, price)
      )
      banner.priceVisible = displayPrice

      val titleVisible = !title.isBlank()
      banner.transitionVisibility(
        banner.titleVisible,
        titleVisible,
        banner.titleContainer(),
        banner.fadeTransition,
        banner.fadeTransition,
        TitleUpdate(banner, title)
      )
      banner.titleVisible = titleVisible
    }
  }

  override fun refreshOverlay() {
    runWithViewContent { refreshOverlay() }
  }

  /** Shows [section]: PROJECTS, the project menu, unless it shows. */
  override fun showSection(section: Section) = runWhenStopped { fm ->
    if (fm.findFragmentByTag("tool_project_menu_fragment_tag") == null) showProjectMenu(fm)
  }

  override fun showConfigurationDetails(configuration: Configuration) {
    runWhenStopped { fm -> showConfigurationDetails(fm, configuration) }
  }

  override fun createViewHolder(root: View) = VisualizationViewHolder(root)

  /**
   * Tutorial ordinal 1 shows the touch intercept view, resolves the configurator screen's help and
   * shows the step help; any other ordinal hides both.
   */
  override fun updateTutorialState() {
    runWhenViewAvailable {
      val tutorialState = Presenters.configurator().data().tutorialState
      if (tutorialState.ordinal != 1) {
        touchInterceptView.visibility = View.GONE
      } else {
        touchInterceptView.visibility = View.VISIBLE
        HelpManager.resolve(requireContext(), "CONFIGURATOR_SCREEN_ID")
      }
      if (tutorialState.ordinal != 1) {
        this@VisualizationMainFragment.hideStepHelp(null)
      } else {
        this@VisualizationMainFragment.showStepHelp(null)
      }
    }
  }

  override fun showDatasheet(configuration: Configuration) {
    runWhenStopped { fm ->
      val fullscreen = fullscreenCatalog
      val furniture = configuration.furniture()
      val catalog = furniture.catalog()
      val companyCache = CacheHolder.instance!!.cacheManager.getOrCreateCache(CacheType.COMPANIES) as CompanyCache
      // The company must be in the cache, or the !! throws; unlike the other panels, the pair here
      // carries only the furniture id.
      val company = companyCache.getCompany(furniture.catalog())!!
      val configurationPair = CatalogItem.ConfigurationPair(furniture.id())
      val fragment = MultiCatalogFragment.newInstance(
        Controller.ControllerKey.MULTI_CATALOG_DATASHEET_IN_VISUALIZATION,
        CatalogItem(
          displayMode = CatalogItem.DisplayMode.DATASHEET,
          catalog = catalog,
          company = company,
          configurationPair = configurationPair
        )
      )
      beginToolboxTransaction(fm, false, fullscreen)
        .add(R.id.visualization_toolbox_right_container, fragment, "MultiCatalogFragmentTag")
        .commitNow()
    }
  }

  override fun onScreenshotSaved() {
    ScreenHelpers.showSnackbar(
      controllerProvider!!,
      ScreenHelpers.getFragmentString(this, R.string.screenshot_saved),
      0,
      ScreenHelpers.getFragmentString(this, R.string.see_screenshot),
      OpenScreenshotAction(toolboxFlag),
      false,
      18,
      null
    )
  }

  override fun refreshCatalog() {
    runWithViewContent { refreshCatalog() }
  }

  override fun onViewDisplayed() {
    // Help opens only when the auto-help resource is on and HelpManager.shouldShow agrees for
    // CONFIGURATOR_SCREEN_ID.
    if (resources.getBoolean(R.bool.enable_configurator_auto_help)) {
      if (HelpManager.shouldShow(requireContext(), "CONFIGURATOR_SCREEN_ID")) {
        controllerProvider!!.showHelp("CONFIGURATOR_SCREEN_ID")
      }
    }
  }

  override fun onAttach(context: Context) {
    super.onAttach(context)
    // Read here so that it is set before any catalog transaction can run.
    fullscreenCatalog = resources.getBoolean(R.bool.enable_configurator_fullscreen_catalog)
    Presenters.configurator().attachView(this)
    // While the screen is open, a settings change has the scene draw again with it.
    AppController.settingsChangedListener = SceneBridge::requestRender
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // The session starts once per fragment creation, before any view exists.
    Presenters.configurator().session().start()
    val point = Point()
    requireActivity().windowManager.defaultDisplay.getSize(point)
    // The item width is the larger of the dimension resource and a sixth of the screen width; a
    // 1080 px screen gives 180, so a 200 px dimension wins and a 150 px one loses.
    val itemWidth = Math.max(
      resources.getDimensionPixelOffset(R.dimen.visualization_top_bar_recap_banner_item_width),
      point.x / 6
    )
    recapAdapter = RecapBannerAdapter(this, itemWidth)
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    // The album flag chooses the layout that has the side view.
    val visualizationView = inflater.inflate(
      if (ModelConfiguration.isConfiguratorAlbumEnabled) R.layout.fragment_visualization__with_sideview
      else R.layout.fragment_visualization,
      container,
      false
    )
    // The listeners and the recap list are wired only after bindViewContainer has been given the
    // inflated view and the saved state.
    bindViewContainer(visualizationView, savedInstanceState)
    runWithViewContent {
      this@VisualizationMainFragment.controllerProvider!!.bindTopBanner(topBanner())
      // The expand button shows or hides the banner's recap list.
      topBanner().expandButton().setOnClickListener {
        val state = Presenters.configurator().data().projectState
        // HIDDEN becomes VISIBLE and any other value becomes HIDDEN; refreshViews then makes the
        // banner re-read the state.
        state.setRecapVisibility(if (state.recapVisibility() == ProjectState.RecapVisibility.HIDDEN) ProjectState.RecapVisibility.VISIBLE else ProjectState.RecapVisibility.HIDDEN)
        Presenters.configurator().refreshViews()
      }
      closeButton.setOnClickListener { this@VisualizationMainFragment.requireActivity().onBackPressed() }
      helpButton.setOnClickListener { this@VisualizationMainFragment.showConfiguratorHelp() }
      settingsButton.setOnClickListener { this@VisualizationMainFragment.controllerProvider!!.openSettings() }
      chatButton.setOnClickListener { this@VisualizationMainFragment.controllerProvider!!.openChat() }
      screenshot.close.setOnClickListener { RunPendingCallback(this) { closeOverlay() } }
      // A linear list on the banner's recap RecyclerView using the adapter from onCreate, locked
      // and registered with the fragment.
      val recyclerBinding = RecyclerBinding.createLinear(topBanner().recapList, this@VisualizationMainFragment.recapAdapter!!, 0)
      recyclerBinding.locked = true
      this@VisualizationMainFragment.addRecycler(recyclerBinding)
      // Goes with handlesSystemInsets returning true: the screen applies the system insets itself
      // through this listener.
      ViewUtils.doOnApplyInsets(visualizationView, VisualizationInsetsListener(this@VisualizationMainFragment))
    }
    return visualizationView
  }

  override fun onDestroyView() {
    runWithViewContent {
      // The views are unbound from the controllers before super tears the view down.
      this@VisualizationMainFragment.controllerProvider!!.unbindViews(this)
    }
    super.onDestroyView()
  }

  override fun onDetach() {
    Presenters.configurator().detachView(this)
    // Undoes onAttach, so settings changes no longer request a scene render once the screen is
    // detached.
    AppController.settingsChangedListener = null
    super.onDetach()
  }

  override fun onResume() {
    super.onResume()
    // The Boolean picks the direction: false here resumes the 3D child fragment and true in
    // onPause pauses it.
    PauseOrResumeFragment(childFragmentManager.findFragmentById(R.id.fragment_visualization_3d), this, false).run()
    runWithViewContent { onResumed() }
    // An initialization left pending without a view is replayed here with instant animation.
    if (viewInitializationPending.first) {
      val bundle = viewInitializationPending.second
      runIfViewAvailable(PendingViewInitialization(this, bundle), ViewInitialization(this, AnimationMode.INSTANT))
    }
  }

  override fun onPause() {
    // The 3D fragment pauses before the presenter is told and before super, the reverse of
    // onResume.
    PauseOrResumeFragment(childFragmentManager.findFragmentById(R.id.fragment_visualization_3d), this, true).run()
    Presenters.configurator().onViewPaused()
    super.onPause()
  }

  override fun onSaveInstanceState(outState: Bundle) {
    super.onSaveInstanceState(outState)
    runWithViewContent { saveState(outState) }
  }

  override fun onStop() {
    runWithViewContent { onStopped() }
    super.onStop()
  }

  override fun refreshScreenshotButton() {
    runWithViewContent { refreshScreenshotButton() }
  }

  override fun onCloseRequested(): Boolean {
    // The toolbox gets the close request first; otherwise the overlay is closed on the view, and
    // without a view the answer is false.
    if (Presenters.configurator().toolbox().handleBack()) {
      return true
    }
    return runIfViewAvailable(FalseSupplier, { RunPendingCallback(this) { closeOverlay() } })
  }

  override fun refreshLayout() {
    runWithViewContent { refreshLayout() }
  }

  override fun showPriceDetails(enableDivider: Boolean) {
    runWhenStopped { fm -> showPriceDetails(fm, enableDivider) }
  }

  override fun hideCatalog() {
    runWhenStopped { fm ->
      val fullscreen = fullscreenCatalog
      val fragment = fm.findFragmentByTag("MultiCatalogFragmentTag")
      if (fragment != null) {
        beginToolboxTransaction(fm, false, fullscreen).remove(fragment).commitNow()
      }
    }
  }

  override fun displayMetrics(metrics: Metrics) {
    // With metrics display off, nothing is inflated or shown.
    if (!ModelConfiguration.isMetricsDisplayEnabled) {
      return
    }
    runWithViewContent {
      // The metrics panel is inflated once and then found by id on later calls; it is pinned to
      // the bottom-start of the root, which must be a RelativeLayout.
      var group = findView(R.id.test_metrics_display) as ViewGroup?
      if (group == null) {
        group = this@VisualizationMainFragment.layoutInflater
          .inflate(R.layout.configurator_metrics, root as ViewGroup, false) as ViewGroup
        val params = RelativeLayout.LayoutParams(-2, -2)
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        params.addRule(RelativeLayout.ALIGN_PARENT_START)
        (root as RelativeLayout).addView(group, params)
      }
      // The bottom margin is copied from the button layout's bottom margin on every call, so the
      // panel stays above the buttons.
      val bottomMargin = buttonLayout().marginFor(TalrerelButtonLayout.Side.BOTTOM).size
      (group.layoutParams as RelativeLayout.LayoutParams).bottomMargin = bottomMargin
      val column1View: TextView = group.findViewById<TalrerelTextView>(R.id.test_metrics_column_1)
      val column2View: TextView = group.findViewById<TalrerelTextView>(R.id.test_metrics_column_2)
      val keys = StringBuilder()
      val values = StringBuilder()
      var first = true
      for (entry in metrics.entries) {
        val key = entry.key
        val value = entry.value
        // Entries with both key and value blank are dropped, an entry with a blank value puts its
        // key in <b> tags, and lines are joined by newlines; ("FPS","60"), ("Scene",""), ("","")
        // give keys "FPS\n<b>Scene</b>" and values "60\n".
        if (key.isBlank() && value.isBlank()) {
          continue
        }
        if (!first) {
          keys.append('\n')
          values.append('\n')
        }
        if (value.isBlank()) {
          keys.append("<b>$key</b>")
        } else {
          keys.append(key)
        }
        values.append(value)
        first = false
      }
      // When nothing is left to show, the panel fades out instead of showing empty columns.
      if (keys.isBlank() && values.isBlank()) {
        ViewAnimator(group, ViewAnimation.ALPHA_OUT, null).start()
      } else {
        column1View.text = keys
        column2View.text = values
        ViewAnimator(group, ViewAnimation.ALPHA_IN, null).start()
      }
    }
  }

  override fun setUndoEnabled(enabled: Boolean) {
    runWhenViewAvailable { setUndoEnabled(enabled) }
  }

  override fun createProject(creationInfo: ProjectCreationInfo) {
    Presenters.project().createProject(Presenters.configurator().data().projectState, creationInfo)
  }

  override fun refreshTitle() {
    runWithViewContent { refreshTitle() }
  }

  /** Runs after the recap that the presenter shows first, whose screen binds the sender. */
  override fun sendProject(stateToSend: ProjectState, source: FinalizeView.Input) = runWhenStopped {
    val recap = recapController(source)
    val form = recapController(source).formController()
    // The form is shown in the toolbox's right container only when it is not already shown, so
    // repeated sends do not stack it; the send follows.
    if (!form.isShown()) {
      form.show(toolboxManager, R.id.visualization_toolbox_right_container)
    }
    recap.send(stateToSend)
  }

  override fun showCategoryChooser(categoryChooser: ConfigurationViewCategoryChooser) {
    runWhenStopped { fm -> showCategoryChooser(fm, categoryChooser) }
  }

  /** Closes the shade category chooser (a category was chosen in it). */
  fun hideCategoryChooser() = runWhenStopped { fm -> hideCategoryChooser(fm) }

  override fun updateCameraModes() {
    runWhenViewAvailable {
      val activity = this@VisualizationMainFragment.requireActivity()
      val arMode = Presenters.configurator().data().arMode
      // The state is read now and applied in a runnable posted to the root view.
      val arCoreAvailable = PreferenceStore.getBoolean(context, "IS_AR_CORE_AVAILABLE")
      root.post(CameraModesUpdate(this, arMode, activity, arCoreAvailable))
    }
  }

  override fun setRedoEnabled(enabled: Boolean) {
    runWhenViewAvailable { setRedoEnabled(enabled) }
  }

  override fun hideDatasheet() {
    runWhenStopped { fm ->
      val fullscreen = fullscreenCatalog
      val fragment = fm.findFragmentByTag("MultiCatalogFragmentTag")
      if (fragment != null) {
        beginToolboxTransaction(fm, false, fullscreen).remove(fragment).commitNow()
      }
    }
  }

  override fun reloadView() {
    // Re-initializes with animation once ready; there is no retry block, since the second argument
    // is null.
    runWhenReady({ initializeView(null, AnimationMode.ANIMATE) }, null)
  }

  override fun onKeyboardVisibilityChanged(visible: Boolean) {}

  override fun onPopupItemShown(item: PopupItem) {
  }

  override fun onPopupItemHidden(item: PopupItem) {
  }

  override fun showsToolbar(): Boolean {
    return false
  }

  /**
   * The insets listener attached in onCreateView applies the insets for this screen.
   */
  override fun handlesSystemInsets(): Boolean {
    return true
  }

  /**
   * The bars' buttons that the screen handles itself: a menu button opens its submenu, the camera
   * switches go to AR or back to the 360 view (SWITCH_360 shows in AR and the white page's freeze,
   * SWITCH_AR elsewhere), the white page's camera opens and cancels, the POI buttons toggle, and
   * settings opens the settings panel, the project buttons open the project menu, the cart and
   * direct send go on as the finalize inputs of their names (onInput), the editors' buttons go to the
   * scene's editor or end their editor, and reset recenters the view (the verticality's: its capture).
   */
  override fun onButtonInput(input: ButtonInput) {
    when (input) {
      ButtonInput.MENU_CONFIGURATOR, ButtonInput.MENU_END_ACTIONS, ButtonInput.MENU_GENERAL, ButtonInput.CAMERA_MODES ->
        runWithViewContent { submenuController.open(buttonContainers, SubmenuController.Submenu.valueOf(input.name), true, null) }
      ButtonInput.SWITCH_3D -> {
        val mode = AppController.instance().project().mode3d
        // AR and FREEZE_WHITE_PAGE switch back to VIEWER; every other mode switches to AR.
        switchMode(if (mode == Mode3d.AR || mode == Mode3d.FREEZE_WHITE_PAGE) Mode3d.VIEWER else Mode3d.AR)
      }
      ButtonInput.WHITEPAGE_OPEN_CAMERA -> {
        // The camera click is forwarded before the mode changes to WHITEPAGE_CAMERA, which adds
        // the camera fragment.
        OpenCameraClickListener.onClick(null)
        switchMode(Mode3d.WHITEPAGE_CAMERA)
      }
      ButtonInput.WHITEPAGE_CANCEL -> switchMode(Mode3d.VIEWER)
      ButtonInput.WHITEPAGE_TAKE_PHOTO -> takeWhitePagePhoto()
      // Each POI button flips its control button's current activation state.
      ButtonInput.POII -> runWithViewContent { SetPoiiActivated(!ControlsMenu.ControlButton.POII.isActivated)(this) }
      ButtonInput.POIC -> runWithViewContent { SetPoicActivated(!ControlsMenu.ControlButton.POIC.isActivated)(this) }
      ButtonInput.SETTINGS -> controllerProvider!!.openSettings()
      ButtonInput.PRICE_TOGGLE -> runWithViewContent { togglePrice() }
      ButtonInput.BOOKMARKS -> if (ModelConfiguration.isConfiguratorBookmarksEnabled) {
        // showCatalog queues the panel through runWhenStopped, then the tab of the
        // MULTI_CATALOG_IN_VISUALIZATION controller is set to BOOKMARKS; that controller must be a
        // TabsController.
        showCatalog(Presenters.configurator().data().projectState.selectedConfiguration(), null)
        (controllerProvider!!.getController(Controller.ControllerKey.MULTI_CATALOG_IN_VISUALIZATION) as TabsController).currentTab = CatalogTab.BOOKMARKS
      }
      // The project menu is hidden and shown again, so it rebuilds for the pressed project button.
      ButtonInput.PROJECT_EDIT, ButtonInput.PROJECT_CREATE, ButtonInput.PROJECT_SAVE -> runWhenStopped { fm -> hideProjectMenu(fm); showProjectMenu(fm) }
      // FinalizeView.Input.valueOf needs a constant named like the button, here CART or
      // DIRECT_SEND.
      ButtonInput.CART, ButtonInput.DIRECT_SEND -> onInput(FinalizeView.Input.valueOf(input.name))
      ButtonInput.VERTICALITY_VALIDATE -> SceneBridge.validateVerticality()
      // The mask goes to the session only when validateMask returns one; null does nothing.
      ButtonInput.DRAWING_VALIDATE -> SceneBridge.validateMask()?.let(Presenters.configurator().session()::applyMask)
      ButtonInput.DRAWING_CLEAR -> SceneBridge.clearMask()
      // The mask history steps by -1 for undo and +1 for redo; product selection below moves by
      // the same offsets.
      ButtonInput.DRAWING_UNDO -> SceneBridge.stepMask(-1)
      ButtonInput.DRAWING_REDO -> SceneBridge.stepMask(1)
      ButtonInput.ERASER_FIX_CANCEL, ButtonInput.ERASER_FIX_VALIDATE, ButtonInput.LINE_EDITOR_VALIDATE_RESULT -> Presenters.configurator().session().endEditor()
      ButtonInput.RESET -> if (AppController.instance().project().mode3d == Mode3d.VERTICALITY) SceneBridge.freezeFrame() else SceneBridge.recenter()
      ButtonInput.PREVIOUS_PRODUCT -> Presenters.configurator().session().selectNext(-1)
      ButtonInput.NEXT_PRODUCT -> Presenters.configurator().session().selectNext(1)
      // The link opens only when there is a selected configuration, its furniture and a URL;
      // otherwise nothing happens.
      ButtonInput.WEB -> Presenters.configurator().data().projectState.selectedConfiguration()?.furniture()?.url()?.let { UrlOpener.open(requireActivity(), it) }
      ButtonInput.PROJECT_TOP_MULTISELECTION -> runWithViewContent { toggleMultiSelection() }
      else -> Unit
    }
  }

  /**
   * Puts the project in [mode]: the camera's preview comes for the white page's camera and goes
   * otherwise, the bars are rebuilt for the mode, and the camera steps and the 3D view follow.
   */
  fun switchMode(mode: Mode3d) {
    Presenters.configurator().session().setMode(AppController.instance().project(), mode)
    // Only WHITEPAGE_CAMERA adds the camera; every other mode removes it.
    runWhenStopped(block = if (mode == Mode3d.WHITEPAGE_CAMERA) AddCamera else RemoveCamera)
    // The session's mode is set before the view reloads, the camera modes refresh and the 3D
    // fragment is marked active, so each of them sees the new mode.
    reloadView()
    updateCameraModes()
    update3DState(true)
  }

  /**
   * The white page's photo: while the camera takes one the photo's dialog shows; the photo becomes the
   * white page (the session), the host's screen refreshes (PhotoCallback) and the white page's editor opens.
   */
  private fun takeWhitePagePhoto() {
    // Without a camera fragment under "camera_fragment_tag", no photo is taken and nothing else
    // happens.
    val camera = childFragmentManager.findFragmentByTag("camera_fragment_tag") as? CameraFragment ?: return
    // The loading dialog shows only when takePhoto returns true; once the photo arrives, the
    // listener switches to WHITEPAGE_EDITOR.
    if (camera.takePhoto(Presenters.configurator().session(), PhotoCallback(PhotoHandler(ConfiguratorHost.instance!!)),
        PhotoListener { _, _ -> switchMode(Mode3d.WHITEPAGE_EDITOR) })) {
      Presenters.configurator().dialogs.showLoadingDialog(DialogManager.DialogType.WHITE_PAGE_PHOTO, null)
    }
  }

  /** Shows the settings in the toolbox's panel (key SETTINGS_IN_VISUALIZATION). */
  fun showSettings() {
    runWhenStopped(block = AddSettings)
  }

  /** Closes the settings panel; false when it is not open. */
  fun hideSettings(): Boolean {
    // Presence is checked by tag when called, so the return value reflects the panel at that
    // moment, while the removal itself is queued.
    if (childFragmentManager.findFragmentByTag("SettingsFragmentTag") == null) return false
    runWhenStopped(block = RemoveSettings)
    return true
  }

  /** The VIDEOS button: the videos of [configuration]'s product in the toolbox's panel, or the open panel closed. */
  fun toggleVideos(configuration: Configuration) {
    // With the panel open, hideVideos closes it and returns true, so nothing is shown; with it
    // closed, the videos for configuration are shown.
    if (!hideVideos()) runWhenStopped { fm -> showVideos(fm, configuration) }
  }

  /** Closes the videos' panel; false when it is not open. */
  fun hideVideos(): Boolean {
    // "tool_videos_fragment_tag" is the tag that decides whether the videos panel counts as open.
    if (childFragmentManager.findFragmentByTag("tool_videos_fragment_tag") == null) return false
    runWhenStopped { fm -> hideVideos(fm) }
    return true
  }

  /** Ends the step help: the tutorial is over and the configurator has the screen. */
  fun showConfigurator() = Presenters.configurator().show()
}
