package app.album

import android.content.Intent
import android.net.Uri
import android.os.Looper.getMainLooper
import androidx.recyclerview.widget.RecyclerView
import app.analytics2.AppController
import app.configurator.model.loading.ConfiguratorController
import app.internal.configurator.core.services.util.ProjectLauncher
import backend.BackendStandIn
import com.talrerel.osmose.android.TestBackend
import com.talrerel.osmose.android.activities.LinkActivity
import com.talrerel.osmose.android.activities.VisualizationActivityPortrait
import com.talrerel.osmose.android.activities.fragments.visualization.ToolAlbum
import com.talrerel.osmose.android.activities.splashscreen.SplashScreenActivity
import com.talrerel.osmose.android.adapters.AlbumAdapter
import com.talrerel.osmose.android.adapters.AlbumPhoto
import com.talrerel.osmose.android.poldem.noeme.R
import com.talrerel.osmose.core.model.configuration.ModelConfiguration
import com.talrerel.osmose.core.presentation.registry.Presenters
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The configurator's side view, with the album enabled, opened from the app's start by a product's link. */
@RunWith(RobolectricTestRunner::class)
class AlbumTest {
    private lateinit var backend: BackendStandIn

    @After
    fun stop() {
        ModelConfiguration.isConfiguratorAlbumEnabled = false
        backend.stop()
    }

    @Test
    fun theSideViewListsTheSelectedProductsPhotos() {
        ModelConfiguration.isConfiguratorAlbumEnabled = true
        backend = TestBackend.start()
        TestBackend.awaitStartup(Robolectric.buildActivity(SplashScreenActivity::class.java).setup().get())
        val pending = ProjectLauncher.pending
        Robolectric.buildActivity(LinkActivity::class.java,
            Intent(Intent.ACTION_VIEW, Uri.parse("osmose://open?deepLinkType=furniture_opening&catalogId=1&furnitureId=1"))).setup()
        TestBackend.await { ProjectLauncher.pending !== pending }
        var started: Intent? = null
        val app = shadowOf(RuntimeEnvironment.getApplication())
        while (started?.component?.className != VisualizationActivityPortrait::class.java.name) started = app.nextStartedActivity!!
        val screen = Robolectric.buildActivity(VisualizationActivityPortrait::class.java, started).setup()
        TestBackend.await { Presenters.configurator().controller.state == ConfiguratorController.State.IDLE }
        shadowOf(getMainLooper()).idle()

        val main = screen.get().supportFragmentManager.findFragmentById(R.id.visualization_main_fragment)!!
        val album = main.childFragmentManager.findFragmentById(R.id.fragment_visualization_3d_sideview) as ToolAlbum
        val adapter = album.requireView().findViewById<RecyclerView>(R.id.recycler).adapter as AlbumAdapter
        val photos = AppController.instance().projectState!!.selectedConfiguration()!!.furniture().albumPhotos()
        assertTrue(photos.size > 1)
        assertEquals(photos, adapter.getItems(false).map { (it as AlbumPhoto).content!!.photo })
    }
}
