/*
 * Maps each drawer page to its title string and to the fully qualified class name of its activity.
 * A Route turns that name into an Intent that opens the class by name.
 */
package com.app.shared.android.navigation.routing

import android.content.Context
import android.content.Intent
import androidx.annotation.StringRes
import com.talrerel.osmose.android.poldem.noeme.R

/**
 * The pages of the drawer, each with its title and the activity that shows it.
 */
object PageRouter {

    /**
     * screen is a plain class-name string, so renaming or moving an activity breaks its page
     * without a compile error.
     */
    enum class Page(@StringRes val title: Int, val screen: String) {
        HOME(R.string.home_in_menu, "app.base.HomeNavigationActivity"),
        PROJECTS(R.string.projects, "com.talrerel.osmose.android.activities.ProjectsActivity"),
        SETTINGS(R.string.parameters, "com.talrerel.osmose.android.activities.SettingsActivity"),
        WEB_LINK(R.string.website_in_menu, "com.talrerel.osmose.android.activities.WebViewClassicActivity"),
        CHAT(R.string.chat_in_menu, "com.talrerel.osmose.android.activities.WebViewChatActivity"),
        QRCODE(R.string.qrcode_in_menu, "com.talrerel.osmose.android.activities.BarCodeActivity"),
        CART(R.string.cart_in_menu, "com.talrerel.osmose.android.activities.CartActivity")
    }

    /** The way to [page]. */
    class Route(val page: Page) {
        /**
         * setClassName only records the component with this app's package. A wrong name shows up
         * when the intent is started, not here.
         */
        fun intent(context: Context): Intent = Intent().setClassName(context, page.screen)
    }

    @JvmStatic
    fun route(page: Page) = Route(page)
}
