/*
 * Hosts the settings screen, which can open at a chosen section. startWithSection puts an optional
 * section marker into the launching Intent. onCreate reads it back and passes it, possibly null,
 * to the settings fragment, which is created only once under a fixed tag. Like the other screens,
 * it appends its controller key, marks the settings navigation item on start and reports the
 * screen on resume.
 */
package com.talrerel.osmose.android.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import app.analytics.AnalyticsManager
import app.base.BaseActivity
import com.talrerel.osmose.android.interfaces.controllers.Controller
import com.talrerel.osmose.android.interfaces.controllers.SettingsController
import com.app.shared.android.navigation.routing.PageRouter
import com.talrerel.osmose.android.activities.fragments.SettingsFragment

class SettingsActivity : BaseActivity() {

    override val instanceKeys: MutableList<Controller.ControllerKey>
        get() {
            val list = super.instanceKeys
            list.add(Controller.ControllerKey.SETTINGS_IN_ACTIVITY)
            return list
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (supportFragmentManager.findFragmentByTag(SETTINGS_FRAGMENT_TAG) == null) {
            // When startWithSection was given null, the extra is absent, so this nullable cast
            // yields null and the fragment gets no section.
            val sectionMarker = intent.getSerializableExtra(EXTRA_SETTINGS_SECTION_MARKER) as SettingsController.SettingsSectionMarker?
            replaceFragment(
                SettingsFragment.newInstance(Controller.ControllerKey.SETTINGS_IN_ACTIVITY, sectionMarker),
                SETTINGS_FRAGMENT_TAG
            )
        }
    }

    override fun onStart() {
        setNavigationItem(PageRouter.route(PageRouter.Page.SETTINGS))
        super.onStart()
    }

    override fun onResume() {
        super.onResume()
        AnalyticsManager.reportScreen(AnalyticsManager.Screen.SETTINGS)
    }

    companion object {
        @JvmStatic
        fun startWithSection(parent: Activity, sectionMarker: SettingsController.SettingsSectionMarker?) {
            val intent = Intent(parent, SettingsActivity::class.java)
            // Leaving the extra out for null keeps onCreate's read consistent, because it expects
            // either a marker or nothing.
            if (sectionMarker != null) {
                intent.putExtra(EXTRA_SETTINGS_SECTION_MARKER, sectionMarker)
            }
            parent.startActivity(intent)
        }

        private const val EXTRA_SETTINGS_SECTION_MARKER = "SettingsSectionMarker"
        private const val SETTINGS_FRAGMENT_TAG = "SettingsFragmentTag"
    }
}
