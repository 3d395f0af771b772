/*
 * Turns a scanned code into navigation. init reads the link prefix from the app's string
 * resources, and onBarcodeRead then either starts the link screen with the code as its data or
 * looks the code up as a product reference of the current catalog in the background. A found
 * product is launched in the configurator on the main thread, and a missing one or a failed lookup
 * is shown as an error there. init must run before onBarcodeRead, since the prefix is read there.
 */
package com.talrerel.osmose.android.activities.controllers

import android.app.Activity
import android.content.Intent
import android.net.Uri
import app.client.lib.android.interfaces.controllers.BarcodesController
import app.internal.configurator.core.datalayer.access.ReferencesSource
import app.internal.configurator.core.datalayer.errors.ProductNotFoundException
import app.internal.configurator.core.services.project.ProjectRequest
import app.internal.configurator.core.services.util.ProjectLauncher
import com.google.android.gms.internal.measurement.ScreenHelpers
import com.talrerel.osmose.android.activities.LinkActivity
import com.talrerel.osmose.android.poldem.noeme.R
import com.talrerel.osmose.android.util.ShowErrorTask
import core.datalayer.DataCache
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * The barcodes controller of the scan screen. A code that holds a link of the app (a QR code) opens
 * it as [LinkActivity] opens links; any other code is a product reference of the current catalog,
 * whose product goes to the 3D configurator, as a furniture link's does. An unknown reference shows
 * the product-not-found error.
 */
class BarcodesControllerImpl(private val activity: Activity) : BarcodesController {
    /**
     * Set only by init; the private setter lets callers read the flag but not reset it.
     */
    override var isInitialized = false
        private set
    private var linkPrefix = ""

    override fun init() {
        linkPrefix = ScreenHelpers.getString(activity, R.string.qr_code_protocol)
        isInitialized = true
    }

    override fun onBarcodeRead(value: String) {
        if (value.startsWith(linkPrefix)) {
            activity.runOnUiThread {
                // The activity is started on the UI thread, and the explicit class sends this view
                // intent only to LinkActivity, which reads the link from the intent's data.
                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(value), activity, LinkActivity::class.java))
            }
            return
        }
        // Built up front so that a lookup with no result ends as this error. Its message is the
        // unknown-code text, and its cause names the reference.
        val notFound = ProductNotFoundException(ScreenHelpers.getString(activity, R.string.error_unknown_code), IllegalArgumentException("No product with ref $value"))
        // With no current catalog, the lookup is given -1 as its catalog id.
        val catalogId = DataCache.instance.getCatalogs().findCurrent(false)?.id() ?: -1L
        // The source runs on the computation scheduler, and firstElement keeps the first product
        // found. switchIfEmpty turns a search with no product into the not-found error, so the
        // error callback shows both that error and any failure of the lookup.
        Flowable.create(ReferencesSource(DataCache.instance.getFurnitures(), listOf(value), catalogId), BackpressureStrategy.BUFFER)
            .subscribeOn(Schedulers.computation())
            .firstElement()
            .switchIfEmpty(Single.error(notFound))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ furniture ->
                ProjectLauncher.launch(ProjectRequest().apply {
                    loadType = ProjectRequest.LoadType.FURNITURE
                    this.furniture = furniture
                })
            }, { error -> ShowErrorTask(activity, error).run() })
    }
}
