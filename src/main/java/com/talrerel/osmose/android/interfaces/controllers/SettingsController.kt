/*
 * Contract of the settings controller. It holds the rows and the display mode, reacts to the
 * screen's start, to markers and to the store-mode toggle, and calls back an attached listener.
 */
package com.talrerel.osmose.android.interfaces.controllers

import app.settings.items.SettingsItem

/**
 * The settings screen's controller: it builds the rows and tells its view when they change.
 */
interface SettingsController {

    /** FULL_MODE in the settings activity, LIVE_MODE in the 3D screen's side panel. */
    enum class DisplayMode { FULL_MODE, LIVE_MODE }

    /** A section that a screen can open the settings at. */
    enum class SettingsSectionMarker { ECOLIX_ACCOUNT }

    /**
     * The attached view's callbacks: scroll to a section while focusing a row, redraw the rows,
     * and apply a section marker.
     */
    interface SettingsControllerListener {
        fun scrollToSection(target: SettingsItem, toFocus: SettingsItem)
        fun refreshItems()
        fun applySectionMarker()
    }

    val displayMode: DisplayMode
    val items: List<SettingsItem>

    /** True once the settings have been shown ([onShown]). */
    val hasStarted: Boolean

    fun onShown()

    /** Binds again the dialogs that a recreated screen restored. */
    fun onStart()

    fun matchesCurrentLogin(password: CharSequence?): Boolean
    fun onMarkerSelected(marker: SettingsSectionMarker)
    fun onStoreModeToggled()
    /**
     * The view is nullable, so attachView can also be given null.
     */
    fun attachView(view: SettingsControllerListener?)
    fun clearDialogListeners()
}
