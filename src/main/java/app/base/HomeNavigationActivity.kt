/*
 * Adds the home controllers to the base list, puts the home fragment in the content frame once,
 * and marks Home in the drawer each time the screen starts.
 */
package app.base

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import app.analytics.AnalyticsManager
import com.app.shared.android.navigation.routing.PageRouter
import com.talrerel.osmose.android.activities.fragments.home.HomeFragment
import com.talrerel.osmose.android.interfaces.controllers.Controller

/**
 * The home screen's activity: the drawer host with the home fragment in its content frame.
 */
class HomeNavigationActivity : BaseActivity() {

    override val instanceKeys: MutableList<Controller.ControllerKey>
        get() {
            // The base getter builds a new list on every read, so adding here does not pile up
            // keys across reads.
            val list = super.instanceKeys
            list.add(Controller.ControllerKey.HOME)
            list.add(Controller.ControllerKey.CATALOG_IN_HOME)
            return list
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After a configuration change the fragment manager restores the tagged fragment itself;
        // replacing it again would throw away its state.
        if (supportFragmentManager.findFragmentByTag(HOME_FRAGMENT_TAG) == null) {
            replaceFragment(HomeFragment(), HOME_FRAGMENT_TAG)
        }
    }

    override fun onStart() {
        // Runs before super.onStart, so the title and the drawer's checked page are set before the
        // fragments start.
        setNavigationItem(PageRouter.route(PageRouter.Page.HOME))
        super.onStart()
    }

    override fun onResume() {
        super.onResume()
        AnalyticsManager.reportScreen(AnalyticsManager.Screen.HOME)
    }

    companion object {
        private const val HOME_FRAGMENT_TAG = "home_fragment_tag"

        @JvmStatic
        fun getHomeIntent(activity: Activity) = Intent(activity, HomeNavigationActivity::class.java)
    }
}
