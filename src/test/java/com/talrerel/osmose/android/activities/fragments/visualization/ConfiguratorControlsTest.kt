package com.talrerel.osmose.android.activities.fragments.visualization

import app.configurator.openConfiguratorScreen
import android.content.DialogInterface
import android.os.Looper.getMainLooper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import app.analytics2.AppController
import app.ar.ArCoreSession
import app.ar.ArStatesInterface
import app.cart.adapter.SettingsAdapter
import app.base.common.storage.prefs.PreferenceStore
import app.configurator.model.loading.ConfiguratorController
import app.configurator.model.toolbox.ToolboxAction
import app.input.ButtonInput
import app.core.settings.ProjectSettings
import app.visualization.menu.ButtonClick
import app.settings.items.SwitchSetting
import app.ui.visualization.callbacks.Visualization3dFragment
import app.visualization.menu.ControlsMenu.ControlButton
import backend.BackendStandIn
import com.talrerel.osmose.android.TestBackend
import com.talrerel.osmose.android.activities.fragments.SettingsFragment
import com.talrerel.osmose.android.activities.VisualizationActivityPortrait
import com.talrerel.osmose.android.activities.WebViewChatActivity
import com.talrerel.osmose.android.activities.fragments.camera.CameraFragment
import com.talrerel.osmose.android.activities.splashscreen.SplashScreenActivity
import com.talrerel.osmose.android.poldem.noeme.R
import com.talrerel.osmose.core.debug.metrics.Metrics
import com.talrerel.osmose.core.model.configuration.ModelConfiguration
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d
import com.talrerel.osmose.core.model.objects.server.PointOfInformation
import com.talrerel.osmose.core.presentation.registry.Presenters
import engine.scene.PoiClickData
import engine.scene.SceneBridge
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import java.time.Duration

/** The configurator's controls, from the app's start with a product opened by its link: bars, modes, AR, help, settings, chat, toolbox, metrics. */
@RunWith(RobolectricTestRunner::class)
class ConfiguratorControlsTest {
    /**
     * Set in start() before every test.
     */
    private lateinit var backend: BackendStandIn
    /**
     * Reassigned whenever a test reopens the screen.
     */
    private lateinit var screen: ActivityController<VisualizationActivityPortrait>
    /**
     * These are getters, so they follow screen after a reopen instead of holding on to the first
     * activity.
     */
    private val fragment get() = screen.get().supportFragmentManager.findFragmentById(R.id.visualization_main_fragment) as VisualizationMainFragment
    /**
     * runIfViewAvailable returns null when the fragment has no view, and the !! then fails at
     * once.
     */
    private val holder: VisualizationViewHolder get() = fragment.runIfViewAvailable<VisualizationViewHolder?>({ null }) { this }!!
    private val application get() = shadowOf(RuntimeEnvironment.getApplication())

    @Before
    fun start() {
        backend = TestBackend.start()
        // Startup must finish before the configurator opens.
        TestBackend.awaitStartup(Robolectric.buildActivity(SplashScreenActivity::class.java).setup().get())
        screen = open()
    }

    @After
    fun stop() = backend.stop()

    private fun open(): ActivityController<VisualizationActivityPortrait> {
        val screen = openConfiguratorScreen()
        idle()
        return screen
    }

    /**
     * Advances one second of virtual time, then idles the main looper again so that tasks posted
     * during that second also run.
     */
    private fun idle() {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1))
        ShadowLooper.idleMainLooper()
    }

    /**
     * Returns the button's wrapper only while it is attached to a parent; null means the button is
     * absent from the bars or has been removed from them.
     */
    private fun shown(button: ControlButton) = holder.controlsMenu.buttons[button]?.parentView?.takeIf { it.parent != null }

    /**
     * Null when no dialog with that tag is attached to the fragment.
     */
    private val arDialog get() = fragment.childFragmentManager.findFragmentByTag("ARCORE_UNSUPPORTED_DIALOG") as DialogFragment?

    @Test
    fun theBarsShowTheModesButtonsAndTheWhitePagesCameraSwitchesThem() {
        assertNotNull(shown(ControlButton.ADD_FURNITURE))
        // The white-page camera button sets the mode to WHITEPAGE_CAMERA, drops ADD_FURNITURE from
        // the bars and adds a CameraFragment by tag.
        shown(ControlButton.WHITEPAGE_OPEN_CAMERA)!!.performClick()
        idle()
        assertEquals(Mode3d.WHITEPAGE_CAMERA, AppController.instance().project().mode3d)
        assertNull(shown(ControlButton.ADD_FURNITURE))
        assertTrue(fragment.childFragmentManager.findFragmentByTag("camera_fragment_tag") is CameraFragment)

        // WHITEPAGE_CANCEL undoes all three changes.
        fragment.onButtonInput(ButtonInput.WHITEPAGE_CANCEL)
        idle()
        assertEquals(Mode3d.VIEWER, AppController.instance().project().mode3d)
        assertNotNull(shown(ControlButton.ADD_FURNITURE))
        assertNull(fragment.childFragmentManager.findFragmentByTag("camera_fragment_tag"))
    }

    @Test
    fun theCameraSwitchGoesToArAndItsThreeSixtyButtonBack() {
        // SWITCH_3D from the viewer enters AR, where SWITCH_360 appears; pressing it returns to
        // VIEWER and removes the button.
        fragment.onButtonInput(ButtonInput.SWITCH_3D)
        idle()
        assertEquals(Mode3d.AR, AppController.instance().project().mode3d)
        assertNotNull(shown(ControlButton.SWITCH_360))
        shown(ControlButton.SWITCH_360)!!.performClick()
        idle()
        assertEquals(Mode3d.VIEWER, AppController.instance().project().mode3d)
        assertNull(shown(ControlButton.SWITCH_360))
    }

    @Test
    fun theArCoreUnsupportedDialogShowsOnce() {
        // The dialog shows on the first opening, and !! fails if it does not.
        val dialog = arDialog!!
        (dialog.dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        // Confirming stores AR_CORE_COMPATIBILITY_POPUP, so after a full teardown and reopen no
        // dialog is attached.
        assertTrue(PreferenceStore.getBoolean(screen.get(), "AR_CORE_COMPATIBILITY_POPUP"))
        screen.pause().stop().destroy()
        screen = open()
        assertNull(arDialog)
    }

    @Test
    fun loadingInArShowsTheArHelpWithTheMarkerAndDontShowAgain() {
        fragment.onButtonInput(ButtonInput.SWITCH_3D)
        idle()
        // Adding the first configuration's furniture while in AR starts a load, and waiting for
        // IDLE makes sure it has finished before the help is checked.
        Presenters.configurator().session().add(AppController.instance().project().basicConfigurations().first().furniture(), true)
        TestBackend.await { Presenters.configurator().controller.state == ConfiguratorController.State.IDLE }
        idle()
        val help = screen.get().findViewById<View>(R.id.visualization_ar_help)
        assertEquals(View.VISIBLE, help.visibility)
        help.findViewById<View>(R.id.fragment_visualization_help_ar_loading_checkbox).performClick()
        // The checkbox stores CLOSE_BIG_LOADING at once, before the help is closed.
        assertTrue(PreferenceStore.getBoolean(screen.get(), "CLOSE_BIG_LOADING"))
        help.findViewById<View>(R.id.fragment_visualization_help_ar_loading_button).performClick()
        idle()
        assertTrue(help.visibility != View.VISIBLE)
    }

    @Test
    fun theThreeDViewPausesWhenHiddenUnlessTheCameraRunsOnArCore() {
        val view3d = fragment.childFragmentManager.findFragmentById(R.id.fragment_visualization_3d) as Visualization3dFragment
        fragment.onScreenHidden()
        // await polls until the 3D view reports that it is inactive.
        TestBackend.await { !view3d.isActive }
        fragment.onScreenVisible()
        TestBackend.await { view3d.isActive }
        // With AR_SUPPORTED set and AR mode on, hiding the screen keeps the view running. The 200
        // ms sleep gives any pause time to happen before the check.
        PreferenceStore.putBoolean(screen.get(), PreferenceStore.AR_SUPPORTED, true)
        fragment.switchMode(Mode3d.AR)
        fragment.onScreenHidden()
        Thread.sleep(200)
        assertTrue(view3d.isActive)
    }

    @Test
    fun pausingTheScreenPausesTheThreeDViewAndResumingResumesIt() {
        val view3d = fragment.childFragmentManager.findFragmentById(R.id.fragment_visualization_3d) as Visualization3dFragment
        // Pausing the activity stops the 3D view and resuming restarts it, and each change is
        // awaited.
        screen.pause()
        TestBackend.await { !view3d.isActive }
        assertFalse(view3d.isActive)
        screen.resume()
        TestBackend.await { view3d.isActive }
        assertTrue(view3d.isActive)
    }

    @Test
    fun nextAndPreviousMoveTheSelectionThroughTheProjectsFurniture() {
        val first = AppController.instance().project().basicConfigurations().first()
        // A second configuration of the same furniture is added, so the project now holds two.
        val second = Presenters.configurator().session().add(first.furniture(), false)
        TestBackend.await { Presenters.configurator().controller.state == ConfiguratorController.State.IDLE }
        val state = Presenters.configurator().data().projectState
        // With two configurations, next moves from the first to the second and then wraps to the
        // first; previous from the first wraps to the second.
        ButtonClick(ControlButton.NEXT_PRODUCT).onClick(holder.root)
        assertEquals(second, state.selectedConfiguration())
        ButtonClick(ControlButton.NEXT_PRODUCT).onClick(holder.root)
        assertEquals(first, state.selectedConfiguration())
        ButtonClick(ControlButton.PREVIOUS_PRODUCT).onClick(holder.root)
        assertEquals(second, state.selectedConfiguration())
    }

    @Test
    fun websiteOpensTheSelectedProductsLink() {
        // The web button starts an activity whose data is the selected product's link.
        ButtonClick(ControlButton.WEB).onClick(holder.root)
        assertEquals("https://shop.example/alba-sofa", application.nextStartedActivity.dataString)
    }

    @Test
    fun multiSelectionTogglesTheProjectsAndTheEditorsMultiSelection() {
        // Each press flips the project's MultiSelectionState, the editor's selector flag and the
        // button's activation together.
        ButtonClick(ControlButton.MULTI_SELECTION).onClick(holder.root)
        assertEquals(ProjectSettings.MultiSelectionState.ENABLED, AppController.instance().project().settings.multiSelectionState())
        assertTrue(ControlButton.MULTI_SELECTION.isActivated && SceneBridge.editor.state.selector.multiSelection)
        ButtonClick(ControlButton.MULTI_SELECTION).onClick(holder.root)
        assertEquals(ProjectSettings.MultiSelectionState.DISABLED, AppController.instance().project().settings.multiSelectionState())
        assertFalse(ControlButton.MULTI_SELECTION.isActivated || SceneBridge.editor.state.selector.multiSelection)
    }

    @Test
    fun theCameraModesGiveTheirStep() {
        // Each camera mode sets the holder's step: WHITEPAGE_CAMERA for the white-page camera and
        // AR_MARKER_SEARCH for AR.
        fragment.onButtonInput(ButtonInput.WHITEPAGE_OPEN_CAMERA)
        idle()
        assertEquals(VisualizationViewHolder.Step.WHITEPAGE_CAMERA, holder.step)
        fragment.switchMode(Mode3d.AR)
        idle()
        assertEquals(VisualizationViewHolder.Step.AR_MARKER_SEARCH, holder.step)
    }

    @Test
    fun theArSessionsStatesReachTheScene() {
        // The values are read back from SceneBridge with no idling in between, so they reach it
        // synchronously.
        ArCoreSession.tracking.value = ArStatesInterface.MotionTrackingState.OK
        ArCoreSession.orientation.value = ArStatesInterface.OrientationState.VERTICAL
        ArCoreSession.distance.value = 1.5f
        assertEquals(ArStatesInterface.MotionTrackingState.OK, SceneBridge.isMotionTrackingOk)
        assertEquals(ArStatesInterface.OrientationState.VERTICAL, SceneBridge.trackingState)
        assertEquals(1.5f, SceneBridge.distance)
    }

    @Test
    fun theHelpsLastStepOffersCloseWhichEndsTheHelp() {
        // The help button shows the touch intercept view and the big help view.
        screen.get().findViewById<View>(R.id.visualization_help).performClick()
        idle()
        assertEquals(View.VISIBLE, holder.touchInterceptView.visibility)
        val next = holder.containers().bigHelpView.findViewById<TextView>(R.id.fragment_visualization_step_help_next)
        assertEquals(screen.get().getString(R.string.next), next.text.toString())
        // Next advances the help. On the last step its label turns to close, and a press then
        // clears the current container and hides the intercept view.
        next.performClick()
        idle()
        assertEquals(screen.get().getString(R.string.close), next.text.toString())
        next.performClick()
        idle()
        assertNull(holder.containers().current)
        assertEquals(View.GONE, holder.touchInterceptView.visibility)
    }

    @Test
    fun settingsOpenInThePanelAndBackClosesThem() {
        screen.get().findViewById<View>(R.id.visualization_settings).performClick()
        idle()
        // A second tap keeps the one panel.
        screen.get().findViewById<View>(R.id.visualization_settings).performClick()
        idle()
        assertEquals(1, fragment.childFragmentManager.fragments.count { it is SettingsFragment })
        screen.get().onBackPressed()
        idle()
        assertNull(fragment.childFragmentManager.findFragmentByTag("SettingsFragmentTag"))
        assertFalse(screen.get().isFinishing)
    }

    @Test
    fun aChangeInTheSettingsPanelRedrawsTheSceneWhileTheScreenIsOpen() {
        screen.get().findViewById<View>(R.id.visualization_settings).performClick()
        idle()
        val panel = fragment.childFragmentManager.findFragmentByTag("SettingsFragmentTag")!!
        val recycler = panel.requireView().findViewById<RecyclerView>(R.id.fragment_settings_recycler)
        // Finds the Antialiasing switch among the adapter's items by its title, then scrolls to it
        // so that its view holder exists.
        val index = (recycler.adapter as SettingsAdapter).currentItems.indexOfFirst { (it.content as? SwitchSetting)?.title == "Antialiasing" }
        recycler.scrollToPosition(index)
        idle()
        // renderRequests counts requested scene redraws, and toggling the switch must raise it.
        val drawn = SceneBridge.renderRequests
        recycler.findViewHolderForAdapterPosition(index)!!.itemView.findViewById<View>(R.id.item_settings_switch).performClick()
        assertTrue(SceneBridge.renderRequests > drawn)
        // Destroying the screen unregisters settingsChangedListener, leaving it null.
        screen.pause().stop().destroy()
        assertNull(AppController.settingsChangedListener)
    }

    @Test
    fun chatOpensTheChatPage() {
        screen.get().findViewById<View>(R.id.visualization_chat).performClick()
        // The chat button starts WebViewChatActivity.
        assertEquals(WebViewChatActivity::class.java.name, application.nextStartedActivity.component!!.className)
    }

    @Test
    fun aClosedToolboxTitleHidesTheToolbox() {
        // The first back leaves the toolbox shown; once the toolbox action is NO_TOOLBOX, back
        // hides it.
        screen.get().onBackPressed()
        idle()
        assertFalse(screen.get().toolboxHidden)
        AppController.instance().toolboxController().setAction(ToolboxAction.NO_TOOLBOX)
        screen.get().onBackPressed()
        idle()
        assertTrue(screen.get().toolboxHidden)
    }

    @Test
    fun aPointOfInformationShowsInThePopup() {
        // A point of information passed in directly fills the popup's name and makes the popup
        // visible.
        fragment.showPointOfInformation(PointOfInformation(mapOf("id" to 7L, "name" to "Cushion care")))
        idle()
        assertEquals("Cushion care", screen.get().findViewById<TextView>(R.id.item_popup_name).text.toString())
        assertEquals(View.VISIBLE, screen.get().findViewById<View>(R.id.visualization_popup).visibility)
    }

    @Test
    fun aTappedPointOfInformationShowsItsDataInThePopup() {
        // A tap on point 1 of the first configuration's instance goes through SceneBridge, and the
        // wait lasts until the popup's name is filled.
        SceneBridge.tapPoi(PoiClickData(AppController.instance().project().allConfigurations().first().instanceId(), 1L))
        TestBackend.await { screen.get().findViewById<TextView>(R.id.item_popup_name)?.text?.isNotEmpty() == true }
        assertEquals("Cushion care", screen.get().findViewById<TextView>(R.id.item_popup_name).text.toString())
    }

    @Test
    fun metricsShowInTwoColumnsWithBlankValuedKeysAsHeadings() {
        // Display is enabled only around the call, so the flag does not carry over into other
        // tests.
        ModelConfiguration.isMetricsDisplayEnabled = true
        // Entries with a blank value become bold headings in the key column and empty lines in the
        // value column, and the entry with a blank key is left out. The result is "Scene\nParts"
        // beside "\n1", with bold covering "Scene" from 0 to 5.
        fragment.displayMetrics(Metrics(linkedMapOf("Scene" to "", "Parts" to "1", "" to "")))
        ModelConfiguration.isMetricsDisplayEnabled = false
        val keys = screen.get().findViewById<TextView>(R.id.test_metrics_column_1).text as android.text.Spanned
        assertEquals("Scene\nParts", keys.toString())
        assertEquals(listOf(android.graphics.Typeface.BOLD), keys.getSpans(0, 5, android.text.style.StyleSpan::class.java).map { it.style })
        assertEquals("\n1", screen.get().findViewById<TextView>(R.id.test_metrics_column_2).text.toString())
    }
}
