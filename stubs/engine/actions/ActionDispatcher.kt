// Stand-in for the 3D engine's action bus (not rebuilt here): the app dispatches its actions to the
// engine, which the stand-in runs at once (it has no GL thread). Its engine keeps the overlay it is
// given and, asked for a screenshot, renders the scene it holds (engine.scene.SceneBridge) as a
// real libGDX Pixmap (of the screenshot generator's output size when set), one plain colour with one
// mark per loaded part, has the configurator's host
// save it, and hands the file to the receiver the app registered (or the error to its error receiver).
package engine.actions

import app.analytics2.AppController
import app.analytics2.Preferences
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.Pixmap
import com.badlogic.gdx.utils.GdxNativesLoader
import com.talrerel.osmose.core.model.configuration.ModelConfiguration
import engine.overlay.OverlayInfo
import engine.scene.SceneBridge
import java.io.File

class ActionDispatcher private constructor() {
    val engine = Engine()

    fun dispatch(action: DataUpdateAction) = action.run()

    class Engine {
        /** The overlay that screenshots are taken with; null or empty for none. */
        var overlay: OverlayInfo? = null

        /** Where a screenshot's file goes, and where its failure goes. */
        var screenshotReceiver: ((File) -> Unit)? = null
        var screenshotErrorReceiver: ((Exception) -> Unit)? = null

        /** A screenshot is the screenshot generator's output size when it is on and the size is set, else the 3D view's, else 320 × 240. */
        fun takeScreenshot() {
            try {
                GdxNativesLoader.load()
                val host = AppController.implementation().host ?: throw IllegalStateException("No host to save the screenshot")
                fun size(output: Preferences.DecimalPreference, view: Int?, default: Int) =
                    host.getDecimalPreference(output).toInt().takeIf { ModelConfiguration.isScreenshotGenerator && it > 0 } ?: view?.takeIf { it > 0 } ?: default
                val width = size(Preferences.DecimalPreference.SCREENSHOTATOR_OUTPUT_WIDTH, Gdx.graphics?.width, 320)
                val height = size(Preferences.DecimalPreference.SCREENSHOTATOR_OUTPUT_HEIGHT, Gdx.graphics?.height, 240)
                val pixmap = Pixmap(width, height, Pixmap.Format.RGBA8888)
                pixmap.setColor(BACKGROUND)
                pixmap.fill()
                pixmap.setColor(MARK)
                val parts = SceneBridge.parts.toList()
                val size = maxOf(4, height / 8)
                parts.forEachIndexed { i, _ -> pixmap.fillRectangle((i + 1) * width / (parts.size + 1) - size / 2, (height - size) / 2, size, size) }
                val file = try {
                    host.saveScreenshot(pixmap, null, "screenshot_" + System.currentTimeMillis(), true)
                } finally {
                    pixmap.dispose()
                }
                screenshotReceiver?.invoke(file)
            } catch (e: Exception) {
                screenshotErrorReceiver?.invoke(e)
            }
        }
    }

    companion object {
        val BACKGROUND = Color(0.93f, 0.93f, 0.9f, 1f)
        val MARK = Color(0.1f, 0.45f, 0.8f, 1f)

        @JvmStatic
        val instance = ActionDispatcher()
    }
}
