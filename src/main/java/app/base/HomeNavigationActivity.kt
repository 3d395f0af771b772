package app.base

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import app.analytics.AnalyticsManager
import com.app.shared.android.navigation.routing.PageRouter

/**
 * The home screen's activity: the drawer host with the home fragment in its content frame.
 */
class HomeNavigationActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (supportFragmentManager.findFragmentByTag(HOME_FRAGMENT_TAG) == null) {
            val home = try {
                supportFragmentManager.fragmentFactory.instantiate(classLoader, HOME_FRAGMENT)
            } catch (e: Fragment.InstantiationException) {
                null
            }
            home?.let { replaceFragment(it, HOME_FRAGMENT_TAG) }
        }
    }

    override fun onStart() {
        setNavigationItem(PageRouter.route(PageRouter.Page.HOME))
        super.onStart()
    }

    override fun onResume() {
        super.onResume()
        AnalyticsManager.reportScreen(AnalyticsManager.Screen.HOME)
    }

    companion object {
        /** The home fragment, hosted by name while its screen is not in the build. */
        private const val HOME_FRAGMENT = "com.talrerel.osmose.android.activities.fragments.home.HomeFragment"
        private const val HOME_FRAGMENT_TAG = "home_fragment_tag"

        @JvmStatic
        fun getHomeIntent(activity: Activity) = Intent(activity, HomeNavigationActivity::class.java)
    }
}
