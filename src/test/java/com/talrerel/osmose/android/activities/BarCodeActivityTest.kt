/*
 * Scans codes through BarCodeActivity with the camera fed a PNG file. cameraSees writes a QR code
 * to a temporary file and points CameraSource.imageFile at it. scan() opens the page from the home
 * drawer and drives the looper until a condition holds. The cache holds catalog 1 and chair 7 with
 * reference CH-01, so a found product shows up as ProjectLauncher.pending with furniture id 7.
 * Each test takes pending first and compares by identity, to tell a new request from an old one.
 */
package com.talrerel.osmose.android.activities

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper.getMainLooper
import android.widget.ListView
import app.base.HomeNavigationActivity
import app.internal.configurator.core.services.project.ProjectRequest
import app.internal.configurator.core.services.util.ProjectLauncher
import com.example.app.core.database.cache.Cache
import com.google.android.gms.vision.CameraSource
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.talrerel.osmose.android.TestBackend
import com.talrerel.osmose.android.poldem.noeme.R
import com.talrerel.osmose.android.util.views.TalrerelAnimatedView
import com.talrerel.osmose.core.database.CacheHolder
import java.awt.image.BufferedImage
import javax.imageio.ImageIO
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The drawer's scan page over a cache holding a chair; the camera sees a generated QR code. */
@RunWith(RobolectricTestRunner::class)
class BarCodeActivityTest {
    @get:Rule
    val folder = TemporaryFolder()

    @Before
    fun fillCache() {
        // The caches are cast to Cache to write raw rows, each a map of field names to values.
        val caches = CacheHolder.instance!!.cacheManager
        (caches.catalogs() as Cache).save(listOf(mapOf("_id" to 1L, "name" to "Living", "is_main" to true)))
        (caches.furnitures() as Cache).save(listOf(mapOf("_id" to 7L, "name" to "Chair", "reference" to "CH-01", "catalog_id" to 1L)))
    }

    @After
    fun closeCamera() {
        // imageFile is static, so it is cleared here and the next test's camera sees nothing from
        // this one.
        CameraSource.imageFile = null
    }

    /** Has the camera see a QR code of [text]. */
    private fun cameraSees(text: String) {
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300)
        val image = BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB)
        // Set modules become black pixels and the rest white, on a 300 by 300 image.
        for (x in 0 until 300) for (y in 0 until 300) image.setRGB(x, y, if (matrix[x, y]) 0 else 0xFFFFFF)
        CameraSource.imageFile = folder.newFile().also { ImageIO.write(image, "png", it) }
    }

    /** Opens the scan page from the home's drawer and runs it until [done]. */
    private fun scan(done: (BarCodeActivity) -> Boolean): BarCodeActivity {
        val home = Robolectric.buildActivity(HomeNavigationActivity::class.java).setup().get()
        val drawer = home.findViewById<ListView>(R.id.drawer_list)
        // The drawer item is found by its label, so the position follows the drawer's order; first
        // throws if no item has that label.
        drawer.performItemClick(null, (0 until drawer.count).first { drawer.adapter.getItem(it) == "Scan a code" }, 0)
        // The scan page is built from the intent the home started, as a tap would start it.
        val scan = Robolectric.buildActivity(BarCodeActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        TestBackend.await { done(scan) }
        return scan
    }

    @Test
    fun aQrCodeOfAProductLinkOpensItsProductThroughTheLinkActivity() {
        val pending = ProjectLauncher.pending
        cameraSees("osmose://open?deepLinkType=furniture_opening&catalogId=1&furnitureRef=CH-01")
        val scan = scan { shadowOf(it).peekNextStartedActivity() != null }
        assertEquals("Scan a code", scan.title)

        val sight = scan.findViewById<TalrerelAnimatedView>(R.id.fragment_barcode_search_sight)
        val canvas = Canvas(Bitmap.createBitmap(sight.width, sight.height, Bitmap.Config.ARGB_8888))
        sight.draw(canvas)
        val drawn = shadowOf(canvas)
        // The sight draws its four corners as paths in the sight colour, and the last rectangle's
        // height gives the line thickness.
        assertEquals("the four corners", 4, drawn.pathPaintHistoryCount)
        assertEquals(scan.getColor(R.color.scan_sight), drawn.getDrawnPathPaint(0).color)
        assertEquals(scan.resources.getDimension(R.dimen.barcode_detection_sight_thickness), drawn.lastDrawnRect.rect.height())

        val link = Robolectric.buildActivity(LinkActivity::class.java, shadowOf(scan).nextStartedActivity).setup().get()
        // Waits until a new pending request appears, or the link page finishes without one.
        TestBackend.await { ProjectLauncher.pending !== pending || link.isFinishing }
        assertEquals(ProjectRequest.LoadType.FURNITURE, ProjectLauncher.pending!!.loadType)
        assertEquals(7L, ProjectLauncher.pending!!.furniture!!.id())
    }

    @Test
    fun aReferenceOpensItsProductAndAnUnknownOneShowsTheError() {
        val pending = ProjectLauncher.pending
        cameraSees("CH-01")
        val first = scan { ProjectLauncher.pending !== pending }
        assertEquals(7L, ProjectLauncher.pending!!.furniture!!.id())
        // A plain reference leads to the visualization screen for that product.
        assertEquals(VisualizationActivityPortrait::class.java.name, shadowOf(first).nextStartedActivity.component!!.className)

        val found = ProjectLauncher.pending
        cameraSees("XX-99")
        val scan = scan { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("This code does not lead to any product of the app.", ShadowToast.getTextOfLatestToast())
        // pending is still the object from the first scan, and no activity was started.
        assertEquals(found, ProjectLauncher.pending)
        assertNull(shadowOf(scan).nextStartedActivity)
    }
}
