/*
 * Saves a Pixmap as a PNG in a folder, forcing full opacity unless transparency is both allowed
 * and wanted.
 */
package app.project.ui

import com.badlogic.gdx.files.FileHandle
import com.badlogic.gdx.graphics.Pixmap
import com.badlogic.gdx.graphics.PixmapIO
import java.io.File

/** Writes pictures of the 3D view as PNG files. */
object ScreenshotWriter {

    /**
     * Writes [pixmap] to [folder]/[fileName].png and returns the file. Unless [allowTransparency]
     * and [transparent] both hold, the picture is made opaque first.
     */
    @JvmStatic
    fun write(pixmap: Pixmap, folder: File, fileName: String, allowTransparency: Boolean, transparent: Boolean): File? {
        folder.mkdirs()
        // The extension is added only when it is missing, so "shot" and "shot.png" both give
        // shot.png.
        val file = File(folder, if (fileName.endsWith(".png")) fileName else "$fileName.png")
        val opaque = !(allowTransparency && transparent)
        if (opaque) {
            // Blending off makes drawPixel replace pixels instead of blending them. OR-ing 0xff
            // sets the alpha byte of the RGBA8888 value to full. This changes the caller's pixmap
            // in place.
            pixmap.blending = Pixmap.Blending.None
            for (x in 0 until pixmap.width) for (y in 0 until pixmap.height) {
                pixmap.drawPixel(x, y, pixmap.getPixel(x, y) or 0xff)
            }
        }
        PixmapIO.writePNG(FileHandle(file), pixmap)
        return file
    }
}
