/*
 * Hosts the scan page. The first creation adds the scanning fragment under a tag. Each start marks
 * the drawer's scan entry, and each resume reports the scan screen to analytics.
 */
package com.talrerel.osmose.android.activities

import android.os.Bundle
import app.analytics.AnalyticsManager
import app.base.BaseActivity
import com.app.shared.android.navigation.routing.PageRouter
import com.talrerel.osmose.android.activities.fragments.BarCodeFragment

/** The drawer's scan page: [BarCodeFragment] opens the product of each code that the camera reads. */
class BarCodeActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After a configuration change or a restore, the fragment manager already holds the tagged
        // fragment. Adding one only on the first creation keeps the restored fragment, where a new
        // one would otherwise replace it.
        if (supportFragmentManager.findFragmentByTag(BARCODE_FRAGMENT_TAG) == null) {
            replaceFragment(BarCodeFragment(), BARCODE_FRAGMENT_TAG)
        }
    }

    override fun onStart() {
        setNavigationItem(PageRouter.route(PageRouter.Page.QRCODE))
        super.onStart()
    }

    override fun onResume() {
        super.onResume()
        AnalyticsManager.reportScreen(AnalyticsManager.Screen.QRCODE)
    }

    companion object {
        private const val BARCODE_FRAGMENT_TAG = "barcode_fragment_tag"
    }
}
