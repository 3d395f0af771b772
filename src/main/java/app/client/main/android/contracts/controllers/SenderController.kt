/*
 * Declares the sender's contract: starting a sending of the cart or of chosen products, moving its
 * process forward step by step, and taking form results. It also receives the screen's lifecycle
 * calls, including saving and restoring state.
 */
package app.client.main.android.contracts.controllers

import android.os.Bundle
import app.client.main.shared.domain.generation.settings.SenderVersion
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import com.talrerel.osmose.core.model.objects.runtime.ProjectRecapView
import com.talrerel.osmose.core.model.objects.runtime.SenderFormResult

/** Sends the cart (or chosen products) as a quote, through the steps of the app's sender version. */
interface SenderController {
    fun sendCart(products: List<ProjectRecapView>, onFailed: () -> Unit, onSucceeded: () -> Unit)

    /**
     * Unlike sendCart, this takes the sender version from the caller.
     */
    fun sendDirectly(products: List<ProjectRecapView>, senderVersion: SenderVersion, onFailure: () -> Unit, onSuccess: () -> Unit)

    /** The products being sent as the web cart reads them; null before a sending starts. */
    fun toJson(): String?

    fun advanceProcess(processManagerKey: Any)

    fun setFormResults(formResults: SenderFormResult?)

    /** Binds the controller to its screen; [layoutId] is the container that the web cart goes in. */
    fun initialize(openingMode: BaseFragment.OpeningMode, layoutId: Int)

    /**
     * Closes any dialog that the sending has open.
     */
    fun dismissDialogs()

    fun onSaveInstanceState(outState: Bundle)

    /**
     * The bundle is null when there is no saved state to restore.
     */
    fun onRestoreInstanceState(savedInstanceState: Bundle?)

    fun onResume()

    fun onStart()
}
