/*
 * Gives files in an outputs folder inside the app cache and creates the folder if it is missing.
 */
package app.client.main.android.helpers

import android.app.Activity
import java.io.File

/**
 * Only the path is built; the file itself is not created here.
 */
object OutputFiles {
    /** A new file [name] in the app's shared output folder (the one the file provider serves). */
    @JvmStatic
    fun create(activity: Activity, name: String): File = File(activity.cacheDir, "outputs").apply { mkdirs() }.let { File(it, name) }
}
