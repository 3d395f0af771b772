package com.talrerel.osmose.android.activities.fragments.visualization

import android.view.LayoutInflater
import android.widget.FrameLayout
import app.analytics2.AppController
import app.visualization.menu.ControlsMenu.ControlButton
import backend.BackendStandIn
import com.talrerel.osmose.android.TestBackend
import com.talrerel.osmose.android.activities.fragments.visualization.menus.SubmenuController
import com.talrerel.osmose.android.activities.splashscreen.SplashScreenActivity
import com.talrerel.osmose.android.poldem.noeme.R
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d
import com.talrerel.osmose.core.presentation.registry.Presenters
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The 3D screen's holder, with its bars built as the screen builds them, once the configurator's session is open. */
@RunWith(RobolectricTestRunner::class)
class VisualizationViewHolderTest {
    private lateinit var backend: BackendStandIn
    private lateinit var holder: VisualizationViewHolder

    @Before
    fun start() {
        backend = TestBackend.start()
        val activity = Robolectric.buildActivity(SplashScreenActivity::class.java).setup().get()
        TestBackend.awaitStartup(activity)
        Presenters.configurator().session().start()
        val root = FrameLayout(activity)
        LayoutInflater.from(activity).inflate(R.layout.fragment_visualization_overlays, root, true)
        holder = VisualizationViewHolder(root)
        holder.controlsMenu.configureLayouts(holder.buttonContainers, Mode3d.VIEWER)
        val groups = holder.controlsMenu.buildMainMenu(holder.leftContainer, Mode3d.VIEWER, false)
        holder.controlsMenu.animateButtonsIn(ArrayList(), holder.leftContainer, groups)
    }

    @After
    fun stop() = backend.stop()

    @Test
    fun pointOfInformationButtonsWorkOnlyWhileTracking() {
        val project = AppController.instance().project()
        project.mode3d = Mode3d.TRACKING
        UpdatePoiButtons(holder)
        assertTrue(holder.findButton(ControlButton.POII)!!.isEnabled)
        assertTrue(holder.findButton(ControlButton.POIC)!!.isEnabled)

        project.mode3d = Mode3d.AR
        UpdatePoiButtons(holder)
        assertFalse(holder.findButton(ControlButton.POII)!!.isEnabled)
        assertFalse(holder.findButton(ControlButton.POIC)!!.isEnabled)

        SetPoiiActivated(true)(holder)
        assertTrue(holder.findButton(ControlButton.POII)!!.isActivated)
        SetPoicActivated(false)(holder)
        assertFalse(holder.findButton(ControlButton.POIC)!!.isActivated)
    }

    @Test
    fun theGeneralMenuInputOpensItsSubmenu() {
        holder.submenuController.open(holder.buttonContainers, SubmenuController.Submenu.MENU_GENERAL, true, null)
        // Its close button, then recenter, website, price, multi-selection, dimensions, photo, cart and project.
        assertEquals(9, holder.leftContainer.groups[ControlButton.MENU_GENERAL]!!.items.size)
    }
}
