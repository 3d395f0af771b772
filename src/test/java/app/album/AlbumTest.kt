package app.album

import app.configurator.openConfiguratorScreen
import android.os.Looper.getMainLooper
import androidx.recyclerview.widget.RecyclerView
import app.analytics2.AppController
import backend.BackendStandIn
import com.talrerel.osmose.android.TestBackend
import com.talrerel.osmose.android.activities.fragments.visualization.ToolAlbum
import com.talrerel.osmose.android.activities.splashscreen.SplashScreenActivity
import com.talrerel.osmose.android.adapters.AlbumAdapter
import com.talrerel.osmose.android.adapters.AlbumPhoto
import com.talrerel.osmose.android.poldem.noeme.R
import com.talrerel.osmose.core.model.configuration.ModelConfiguration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import android.view.View
import androidx.viewpager.widget.InnersenseViewPager
import com.talrerel.osmose.android.activities.VisualizationActivityPortrait
import com.talrerel.osmose.android.activities.fragments.visualization.ToolAlbumFullscreen
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The configurator's side view, with the album enabled, opened from the app's start by a product's link. */
@RunWith(RobolectricTestRunner::class)
class AlbumTest {
    private lateinit var backend: BackendStandIn

    @After
    fun stop() {
        // ModelConfiguration is global, so the flag is reset for later tests in the same process.
        ModelConfiguration.isConfiguratorAlbumEnabled = false
        backend.stop()
    }

    private fun openAlbum(): Pair<VisualizationActivityPortrait, RecyclerView> {
        // Set before anything starts, so every screen opened below sees the album enabled.
        ModelConfiguration.isConfiguratorAlbumEnabled = true
        backend = TestBackend.start()
        TestBackend.awaitStartup(Robolectric.buildActivity(SplashScreenActivity::class.java).setup().get())
        val screen = openConfiguratorScreen()
        // Runs pending main-looper work so the configurator's fragments are attached before they
        // are looked up.
        shadowOf(getMainLooper()).idle()

        val main = screen.get().supportFragmentManager.findFragmentById(R.id.visualization_main_fragment)!!
        val album = main.childFragmentManager.findFragmentById(R.id.fragment_visualization_3d_sideview) as ToolAlbum
        // Robolectric does not lay views out by itself; measuring and laying out at 1000 by 2000
        // creates the view holders that the tests find by position.
        return screen.get() to album.requireView().findViewById<RecyclerView>(R.id.recycler)
            .also { it.measure(0, 0); it.layout(0, 0, 1000, 2000) }
    }

    @Test
    fun theSideViewListsTheSelectedProductsPhotos() {
        val adapter = openAlbum().second.adapter as AlbumAdapter
        val photos = AppController.instance().projectState!!.selectedConfiguration()!!.furniture().albumPhotos()
        // More than one photo is needed because the other test taps position 1.
        assertTrue(photos.size > 1)
        assertEquals(photos, adapter.getItems(false).map { (it as AlbumPhoto).content!!.photo })
    }

    @Test
    fun aTappedPhotoOpensTheAlbumInFullScreenWhichBackClosesUnlessAPhotoIsZoomed() {
        val (screen, list) = openAlbum()
        // The full-screen album sits in android.R.id.content, so a null result there means it has
        // closed.
        fun fullscreen() = screen.supportFragmentManager.findFragmentById(android.R.id.content) as ToolAlbumFullscreen?
        fun tapPhoto(position: Int): InnersenseViewPager {
            list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
            shadowOf(getMainLooper()).idle()
            return fullscreen()!!.requireView().findViewById<InnersenseViewPager>(R.id.fragment_fullscreen_album_pager)
                .also { it.measure(0, 0); it.layout(0, 0, 1000, 2000) }
        }

        // Tapping the second photo opens the pager on that same photo.
        assertEquals(1, tapPhoto(1).currentItem)
        screen.onBackPressed()
        shadowOf(getMainLooper()).idle()
        assertNull(fullscreen())

        val pager = tapPhoto(0)
        // Clicking the page zooms its photo, so the next back is taken by the album and does not
        // close it.
        pager.getChildAt(0).performClick()
        screen.onBackPressed()
        shadowOf(getMainLooper()).idle()
        assertTrue(fullscreen() != null && !screen.isFinishing)
        // The close button closes the album even after the page has been clicked again, and the
        // activity keeps running.
        pager.getChildAt(0).performClick()
        fullscreen()!!.requireView().findViewById<View>(R.id.fragment_fullscreen_album_close).performClick()
        shadowOf(getMainLooper()).idle()
        assertNull(fullscreen())
        assertFalse(screen.isFinishing)
    }
}
