/*
 * Callers treat a null file as no screenshot and then do nothing.
 */
package app.screenshot

import java.io.File

/** Gives the last screenshot's file. */
interface ScreenshotFileProvider {
    fun getScreenshotFile(): File?
}
