/*
 * Hosts the projects screen. It appends its own controller key to the inherited list and creates
 * the projects fragment once, under a fixed tag. On start it marks the projects navigation item,
 * and on resume it reports the screen to analytics.
 */
package com.talrerel.osmose.android.activities

import android.os.Bundle
import app.analytics.AnalyticsManager
import app.base.BaseActivity
import com.talrerel.osmose.android.interfaces.controllers.Controller
import com.app.shared.android.navigation.routing.PageRouter
import com.talrerel.osmose.android.activities.fragments.projects.ProjectFragment

class ProjectsActivity : BaseActivity() {

    /**
     * Each read takes the list from the parent and appends PROJECTS_IN_ACTIVITY, so the result is
     * the inherited keys plus this one.
     */
    override val instanceKeys: MutableList<Controller.ControllerKey>
        get() {
            val list = super.instanceKeys
            list.add(Controller.ControllerKey.PROJECTS_IN_ACTIVITY)
            return list
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The tag lookup skips creation when the fragment already exists, such as one the fragment
        // manager restored after recreation, so no second copy is added.
        if (supportFragmentManager.findFragmentByTag(PROJECTS_FRAGMENT_TAG) == null) {
            replaceFragment(
                ProjectFragment.newInstance(Controller.ControllerKey.PROJECTS_IN_ACTIVITY),
                PROJECTS_FRAGMENT_TAG
            )
        }
    }

    override fun onStart() {
        setNavigationItem(PageRouter.route(PageRouter.Page.PROJECTS))
        super.onStart()
    }

    override fun onResume() {
        super.onResume()
        AnalyticsManager.reportScreen(AnalyticsManager.Screen.PROJECTS)
    }

    companion object {
        private const val PROJECTS_FRAGMENT_TAG = "projects_fragment_tag"
    }
}
