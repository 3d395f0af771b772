package com.talrerel.osmose.android.activities.fragments.visualization

import app.configurator.openConfiguratorScreen
import android.os.Looper.getMainLooper
import android.widget.TextView
import app.analytics2.AppController
import backend.BackendStandIn
import com.talrerel.osmose.android.TestBackend
import com.talrerel.osmose.android.activities.VisualizationActivityPortrait
import com.talrerel.osmose.android.activities.splashscreen.SplashScreenActivity
import com.talrerel.osmose.android.poldem.noeme.R
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.enums.application.Strings
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.presentation.registry.Presenters
import com.talrerel.osmose.android.util.views.layouts.TalrerelButtonContainer
import com.talrerel.osmose.android.util.views.layouts.TalrerelButtonLayout
import app.visualization.menu.ControlsMenu.ControlButton
import app.input.ButtonInput
import engine.scene.SceneBridge
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** The configurator's screen, opened from the app's start by a product's link, with its top banner. */
@RunWith(RobolectricTestRunner::class)
class VisualizationMainFragmentTest {
    private lateinit var backend: BackendStandIn
    private lateinit var screen: ActivityController<VisualizationActivityPortrait>
    private val title get() = screen.get().findViewById<TextView>(R.id.visualization_top_bar_title).text.toString()
    private val state get() = AppController.instance().projectState!!

    @Before
    fun open() {
        backend = TestBackend.start()
        TestBackend.awaitStartup(Robolectric.buildActivity(SplashScreenActivity::class.java).setup().get())
        screen = openConfiguratorScreen()
        shadowOf(getMainLooper()).idle()
    }

    @After
    fun stop() = backend.stop()

    private fun refreshed(): String {
        Presenters.configurator().refreshViews()
        shadowOf(getMainLooper()).idle()
        return title
    }

    @Test
    fun theScreenShowsTheLoadedProductInItsTopBanner() {
        assertTrue(screen.get().supportFragmentManager.findFragmentById(R.id.visualization_main_fragment) is VisualizationMainFragment)
        assertEquals("Alba sofa", title)
        val price = screen.get().findViewById<TextView>(R.id.visualization_top_bar_price).text.toString()
        assertEquals(AppController.instance().project().getTotalPriceAsStringWithMoneySymbol(null), price)
        // The screen comes back after a rotation.
        screen.recreate()
        shadowOf(getMainLooper()).idle()
        assertEquals("Alba sofa", title)
    }

    @Test
    fun theScreenBuildsTheBarsOfItsMode() {
        val left = screen.get().findViewById<TalrerelButtonContainer>(R.id.visualization_buttons).getLayout(TalrerelButtonLayout.Side.LEFT)
        assertTrue(left.hasGroup(ControlButton.MENU_GENERAL))
    }

    @Test
    fun helpWalksTheStepsOfTheShownButtons() {
        screen.get().findViewById<android.view.View>(R.id.visualization_help).performClick()
        shadowOf(getMainLooper()).idle()
        val progress = screen.get().findViewById<TextView>(R.id.fragment_visualization_step_help_progress_title)
        assertEquals("Step 1/2", progress.text.toString())
        screen.get().findViewById<android.view.View>(R.id.fragment_visualization_step_help_next).performClick()
        shadowOf(getMainLooper()).idle()
        assertEquals("Step 2/2", progress.text.toString())
    }

    @Test
    fun theTitleIsTheSavedNameWithoutSelectionElseTheSelectionElseTheCount() {
        val sofa = state.selectedConfiguration()!!
        val second = Configuration(sofa.furniture(), 99)
        state.project.addConfiguration(second)
        state.select(listOf(sofa, second))
        assertEquals("2 products selected", refreshed())
        state.select(emptyList())
        assertEquals(String.format(Model.instance().text(Strings.CONFIGURATOR_N_PRODUCTS), 2), refreshed())
        state.project.setName("Living room")
        state.setSaved(true)
        assertEquals("Living room", refreshed())
        state.select(listOf(sofa))
        assertEquals("Alba sofa", refreshed())
    }

    @Test
    fun removeFurnitureTakesTheSelectedOneOutOfTheSceneAndTheBanner() {
        screen.get().onButtonInput(ButtonInput.REMOVE_FURNITURE)
        shadowOf(getMainLooper()).idle()
        assertTrue(SceneBridge.parts.isEmpty())
        assertEquals("0 product(s)", title)
    }

    @Test
    fun theExpandButtonCollapsesAndExpandsTheRecapList() {
        val expand = screen.get().findViewById<android.view.View>(R.id.visualization_top_bar_expand)
        val list = screen.get().findViewById<android.view.View>(R.id.visualization_top_bar_recap_container)
        expand.performClick()
        shadowOf(getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        assertEquals(android.view.View.GONE, list.visibility)
        expand.performClick()
        shadowOf(getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        assertEquals(android.view.View.VISIBLE, list.visibility)
    }

    @Test
    fun closeLeavesTheScreen() {
        screen.get().findViewById<android.view.View>(R.id.visualization_close).performClick()
        shadowOf(getMainLooper()).idle()
        assertTrue(screen.get().isFinishing)
    }
}
