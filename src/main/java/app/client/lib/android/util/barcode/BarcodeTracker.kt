/*
 * A factory for the vision multi-processor that gives each detected barcode its own tracker. The
 * tracker forwards the code's raw text once, when the code first appears.
 */
package app.client.lib.android.util.barcode

import app.client.lib.android.interfaces.controllers.BarcodesController
import com.google.android.gms.vision.MultiProcessor
import com.google.android.gms.vision.Tracker
import com.google.android.gms.vision.barcode.Barcode

/**
 * Makes the tracker of each code that the detector finds: a new code goes to [barcodesController],
 * the one that is set when the code is found; none while it is null.
 */
class BarcodeTracker : MultiProcessor.Factory<Barcode> {
    /**
     * This is read when a code is found, not when its tracker is made, so setting it later also
     * affects trackers that already exist.
     */
    var barcodesController: BarcodesController? = null

    override fun create(item: Barcode): Tracker<Barcode> = object : Tracker<Barcode>() {
        override fun onNewItem(id: Int, item: Barcode) {
            barcodesController?.onBarcodeRead(item.rawValue)
        }
    }
}
