/*
 * Follows the videos panel of the configurator screen for three products. The app first starts on
 * the splash with the backend running, then the configurator screen opens. Each press of the
 * VIDEOS button toggles a ToolVideos fragment, found by its tag. select() changes the product by
 * adding and selecting a new configuration in the shared project, so later presses show that
 * product's videos.
 */
package app.videos

import android.os.Looper.getMainLooper
import android.view.View
import android.widget.VideoView
import app.analytics2.AppController
import app.configurator.openConfiguratorScreen
import app.visualization.menu.ControlsMenu.ControlButton
import backend.BackendStandIn
import com.talrerel.osmose.android.TestBackend
import com.talrerel.osmose.android.activities.fragments.visualization.ToolVideos
import com.talrerel.osmose.android.activities.fragments.visualization.VisualizationMainFragment
import com.talrerel.osmose.android.activities.splashscreen.SplashScreenActivity
import com.talrerel.osmose.android.poldem.noeme.R
import com.talrerel.osmose.android.util.videoplayer.VideoPlayer
import com.talrerel.osmose.core.database.CacheHolder
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The VIDEOS button of the configurator's screen, opened from the app's start by the sofa's link. */
@RunWith(RobolectricTestRunner::class)
class VideosTest {
    /**
     * Set at the start of the test and stopped after it, so each test has its own backend.
     */
    private lateinit var backend: BackendStandIn

    @After
    fun stop() = backend.stop()

    @Test
    fun twoVideosAreListedOneIsPlayedAtOnceAndNoneShowsNothing() {
        backend = TestBackend.start()
        TestBackend.awaitStartup(Robolectric.buildActivity(SplashScreenActivity::class.java).setup().get())
        val screen = openConfiguratorScreen().get()
        val main = screen.supportFragmentManager.findFragmentById(R.id.visualization_main_fragment) as VisualizationMainFragment
        // Clicks the button's parent view inside runWithViewContent, then idles the main looper so
        // the fragment transaction commits. Returns the panel, or null when the press closed it.
        fun pressVideos(): ToolVideos? {
            main.runWithViewContent { controlsMenu.buttons[ControlButton.VIDEOS]!!.parentView!!.performClick() }
            shadowOf(getMainLooper()).idle()
            return main.childFragmentManager.findFragmentByTag("tool_videos_fragment_tag") as ToolVideos?
        }
        // player() finds the VideoPlayer child fragment by its tag, or null when nothing plays.
        // list() measures with unspecified specs and lays out at 1000 by 2000 so the
        // RecyclerView's rows get view holders that findViewHolderForAdapterPosition can return.
        fun ToolVideos.player() = childFragmentManager.findFragmentByTag(VideoPlayer.TAG) as VideoPlayer?
        fun ToolVideos.list() = requireView().findViewById<ToolVideos.VideoList>(R.id.tool_videos_list)
            .also { it.measure(0, 0); it.layout(0, 0, 1000, 2000) }
        fun select(furnitureId: Long) {
            // The furniture is read from the cache by id; single() throws if that id is not there.
            val configuration = Configuration(CacheHolder.instance!!.cacheManager.furnitures().furnitures(listOf(furnitureId)).single(), 2)
            AppController.instance().project().addConfiguration(configuration)
            AppController.instance().projectState!!.select(listOf(configuration))
        }

        // The sofa has two: a list, and a tap on one plays it.
        val sofa = pressVideos()!!
        assertEquals(2, sofa.list().adapter!!.itemCount)
        assertNull(sofa.player())
        sofa.list().findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        shadowOf(getMainLooper()).idle()
        assertTrue(shadowOf(sofa.player()!!.view as VideoView).videoURIString.endsWith("/files/alba_care.mp4"))
        // A second press on an open panel closes it.
        assertNull(pressVideos())

        // The armchair has one: it plays at once, and its end closes the panel.
        select(3)
        val armchair = pressVideos()!!
        val video = armchair.player()!!.view as VideoView
        assertTrue(shadowOf(video).videoURIString.endsWith("/files/nora.mp4"))
        assertEquals(0, armchair.list().adapter!!.itemCount)
        // Calling the completion listener by hand acts as the video reaching its end.
        shadowOf(video).onCompletionListener.onCompletion(null)
        shadowOf(getMainLooper()).idle()
        assertNull(main.childFragmentManager.findFragmentByTag("tool_videos_fragment_tag"))

        // The corner sofa has none: nothing shows.
        select(2)
        val corner = pressVideos()!!
        assertEquals(0, corner.list().adapter!!.itemCount)
        assertNull(corner.player())
        // With no videos the loading view ends hidden, so the panel shows neither rows nor a
        // loading view.
        assertEquals(View.GONE, corner.requireView().findViewById<View>(R.id.tool_videos_loading).visibility)
    }
}
