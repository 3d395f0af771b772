/*
 * Declares the scan controller: init is run before use, and the text of each code that is read is
 * handed to it from any thread.
 */
package app.client.lib.android.interfaces.controllers

import com.talrerel.osmose.android.interfaces.controllers.Controller

/**
 * The scan screen's controller, owned by the host under [Controller.ControllerKey.BARCODES]: it
 * opens the product whose reference or link a scanned code holds.
 */
interface BarcodesController {
    val isInitialized: Boolean

    /**
     * isInitialized tells whether this has already run.
     */
    fun init()

    /** A code was read; [value] is its text. Any thread may call it. */
    fun onBarcodeRead(value: String)
}
