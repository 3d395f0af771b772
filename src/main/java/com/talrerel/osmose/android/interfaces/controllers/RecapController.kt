/*
 * Contract of the recap controller. It lists configurations with their selection, shows one in
 * detail, sends the selection and receives the files made for the cart, a sending or an export.
 */
package com.talrerel.osmose.android.interfaces.controllers

import androidx.fragment.app.FragmentManager
import com.talrerel.osmose.core.logic.data.options.ProjectOptions
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.SenderFormResult
import com.talrerel.osmose.core.presentation.state.ProjectState
import com.talrerel.osmose.core.presentation.views.FinalizeView
import java.io.File

/**
 * The recap of the 3D screen's project, owned by the host under a RECAP_* key: the configurations
 * with whether each is selected, the one shown in detail, and the cart or quote that they go to.
 */
interface RecapController {
    /**
     * init and isInitialized come as a pair, so callers can check before initializing.
     */
    fun isInitialized(): Boolean
    fun init()

    /** The project's file for [source] (cart, send or export) is ready; null when it failed. */
    fun onFileReady(file: File?, source: FinalizeView.Input)

    /** The quote form that comes before a sending. */
    fun formController(): FormController

    /** Sends the selected configurations of [state]. */
    fun send(state: ProjectState)

    fun addCallbacks(callbacks: RecapCallbacks)
    fun removeCallbacks(callbacks: RecapCallbacks)

    /** Which configurations the recap lists: those of [options], or all the project's with none. */
    fun setOptions(options: ProjectOptions?)
    fun setFormResult(result: SenderFormResult?)

    fun state(): State

    /** The listed configurations, each with whether it is selected. */
    fun configurations(): Map<Configuration, Boolean>
    fun hasSelection(): Boolean

    /** The configuration shown in detail; null while the list shows. */
    fun currentConfiguration(): Configuration?
    fun goBack()
    fun canSend(): Boolean

    /**
     * What the recap screen shows: a back button, any content, and the list rather than one
     * configuration.
     */
    interface State {
        fun displayBackButton(): Boolean
        fun hasContent(): Boolean
        fun displayList(): Boolean
    }

    /**
     * The quote form, which can report whether it shows and can be shown in a given container of a
     * FragmentManager.
     */
    interface FormController {
        fun isShown(): Boolean
        fun show(fragmentManager: FragmentManager, containerId: Int)
    }
}
