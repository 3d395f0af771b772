/*
 * Declares, as five interfaces, the calls that the configurator screen must answer. First come its
 * main lifecycle, refresh and panel calls, then the catalog, screenshot, camera and metrics ones.
 * The interfaces hold no state or code, so each implementing screen decides what a call does on
 * screen. Most panels have a matching show and hide call.
 */
package com.talrerel.osmose.core.presentation.views

import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationViewCategoryChooser
import com.talrerel.osmose.core.model.objects.server.PointOfInformation
import com.talrerel.osmose.core.presentation.presenters.configurator.toolbox.ToolboxTarget
import java.io.File

/** The 3D configurator's screen, as its presenter drives it. */
interface ConfiguratorView {
    /**
     * These three return a Boolean to their caller, while the other calls of this interface return
     * nothing.
     */
    fun isOverlayDisplayed(): Boolean
    fun isProcessing(): Boolean
    fun onCloseRequested(): Boolean
    fun onScreenVisible()
    fun onScreenHidden()
    fun onViewDisplayed()
    fun reloadView()
    fun clearToolboxSelection()
    fun showToolboxTarget(target: ToolboxTarget)
    fun refreshToolbox()
    fun refreshSelection()
    fun refreshHistory()
    fun refreshPrice()
    fun refreshOverlay()
    fun refreshLayout()
    fun refreshTitle()
    /**
     * These take the new state as a flag, so one call both turns a mode on and turns it off.
     */
    fun setSelectionMode(enabled: Boolean)
    fun setUndoEnabled(enabled: Boolean)
    fun setRedoEnabled(enabled: Boolean)
    fun showPointOfInformation(poii: PointOfInformation)
    fun showConfigurationDetails(configuration: Configuration)
    fun hideConfigurationDetails()
    fun showCategoryChooser(categoryChooser: ConfigurationViewCategoryChooser)
    fun showEffectResult(effectResult: File)
    fun showViewpoints()
    fun hideViewpoints()
    fun showLighting()
    fun hideLighting()
    fun showPanorama()
    fun hidePanorama()
    fun showFilters()
    fun hideFilters()
    fun showShareMenu()
    fun hideShareMenu()
    /**
     * Both take the same enableDivider flag, so showing and hiding the price details can each set
     * the divider.
     */
    fun showPriceDetails(enableDivider: Boolean)
    fun hidePriceDetails(enableDivider: Boolean)
    fun updateTutorialState()
    /**
     * The section type comes from the analytics navigation package.
     */
    fun showSection(section: app.analytics2.navigation.Section)
}

/** The catalogs that the configurator opens beside the 3D view. */
interface CatalogView {
    /**
     * Both arguments may be null.
     */
    fun showCatalog(configuration: Configuration?, category: com.talrerel.osmose.core.model.objects.server.Category?)
    fun hideCatalog()
    /**
     * Takes the configuration that the chosen catalog item is to replace.
     */
    fun showReplacementCatalog(toReplace: Configuration)
    fun hideReplacementCatalog()
    fun showDatasheet(configuration: Configuration)
    fun hideDatasheet()
    fun refreshCatalog()
}

/** The configurator's pictures of the 3D view. */
interface ScreenshotView {
    fun onScreenshotSaved()
    fun showScreenshotator()
    fun hideScreenshotator()
    fun refreshScreenshotButton()
}

/** The camera modes of the 3D view. */
interface CameraView {
    fun checkArCoreSupport()
    fun updateCameraModes()
    fun refreshCameraButton()
}

/** The metrics overlay of debug builds. */
interface MetricsView {
    fun displayMetrics(metrics: com.talrerel.osmose.core.debug.metrics.Metrics)
}
