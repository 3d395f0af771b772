/*
 * Shows a back-camera preview under an animated sight and sends what a barcode detector finds to
 * the host's barcode controller. onAttach fetches that controller and initializes it if needed.
 * onCreateView inflates the layout, styles the preview and builds the detector and camera source.
 * onResume starts the preview with that source, onPause stops it, and onDestroy unhooks the
 * tracker from the controller and releases the preview.
 */
package com.talrerel.osmose.android.activities.fragments

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import com.google.android.gms.internal.measurement.ScreenHelpers
import com.google.android.gms.vision.CameraSource
import com.google.android.gms.vision.MultiProcessor
import com.google.android.gms.vision.barcode.BarcodeDetector
import com.talrerel.osmose.android.poldem.noeme.R
import com.talrerel.osmose.android.util.camera.CameraSourcePreview
import com.talrerel.osmose.android.util.views.TalrerelAnimatedView
import app.client.lib.android.interfaces.controllers.BarcodesController
import com.talrerel.osmose.android.interfaces.controllers.Controller.ControllerKey
import app.client.lib.android.util.barcode.BarcodeTracker
import app.ui.showcase.ScreenBase

class BarCodeFragment : BaseFragment<BarCodeFragment.BarCodeViewHolder>() {
    /**
     * One tracker per fragment. It gets the controller in setupBarcodeDetector and loses it again
     * in onDestroy.
     */
    private val barcodeTracker = BarcodeTracker()
    private var barcodesController: BarcodesController? = null

    private var cameraSource: CameraSource? = null

    override fun createViewHolder(root: View) = BarCodeViewHolder(root)

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // super.onAttach must run first because it sets controllerProvider. If the host is not an
        // AppController, that provider stays null and the `!!` throws.
        barcodesController =
            controllerProvider!!.getController(ControllerKey.BARCODES) as BarcodesController
        // A controller that is already initialized, for example by an earlier fragment, is not
        // initialized again.
        if (!barcodesController!!.isInitialized) {
            barcodesController!!.init()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflateView(inflater, container, savedInstanceState, R.layout.fragment_barcode)
        // This block runs only because inflateView has just loaded the view container. If nothing
        // is loaded, setupBarcodeDetector is skipped and cameraSource stays null.
        runWithViewContent {
            preview.setBackgroundColor(Color.TRANSPARENT)
            sightView.setPainter(
                TalrerelAnimatedView.SightPainter(
                    resources.getDimensionPixelSize(R.dimen.barcode_detection_sight_size),
                    resources.getDimensionPixelSize(R.dimen.barcode_detection_sight_thickness)
                )
            )

            setupBarcodeDetector(this@BarCodeFragment)
        }

        return rootView
    }

    override fun onDestroy() {
        super.onDestroy()
        barcodeTracker.barcodesController = null
        runWithViewContent { preview.release() }
    }

    override fun onDetach() {
        super.onDetach()
        barcodesController = null
    }

    override fun onPause() {
        super.onPause()
        runWithViewContent { preview.stop() }
    }

    override fun onResume() {
        super.onResume()
        // Passes the source stored by setupBarcodeDetector, so after a pause the same source is
        // started again rather than a new one being built.
        runWithViewContent { preview.start(cameraSource) }
    }

    companion object {
        private fun setupBarcodeDetector(fragment: BarCodeFragment) {
            val context = fragment.context!!
            val applicationContext = context.applicationContext
            // The tracker is wired to the controller before the detector is built, so results
            // found once the camera runs can reach it.
            fragment.barcodeTracker.barcodesController = fragment.barcodesController
            val barcodeDetector = BarcodeDetector.Builder(applicationContext).build()

            barcodeDetector.setProcessor(MultiProcessor.Builder(fragment.barcodeTracker).build())
            // A detector that is not operational only triggers a short generic error toast. The
            // camera source below is still built and stored.
            if (!barcodeDetector.isOperational) {
                Toast.makeText(
                    fragment.activity,
                    ScreenHelpers.getFragmentString(fragment, R.string.error_generic),
                    Toast.LENGTH_SHORT
                ).show()
            }
            val cameraSource = CameraSource.Builder(applicationContext, barcodeDetector)
                .setFacing(CameraSource.CAMERA_FACING_BACK)
                .setAutoFocusEnabled(true)
                .build()
            fragment.cameraSource = cameraSource
        }
    }

    class BarCodeViewHolder(root: View) : ScreenBase(root) {
        /**
         * Each view is looked up from root on first access and then reused.
         */
        val preview by lazy { findView(R.id.fragment_barcode_preview) as CameraSourcePreview }
        val sightView by lazy { findView(R.id.fragment_barcode_search_sight) as TalrerelAnimatedView }
    }
}
