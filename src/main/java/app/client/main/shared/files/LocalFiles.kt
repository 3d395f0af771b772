/*
 * Turns a path into a File only when a regular file exists there, and gives null otherwise.
 */
package app.client.main.shared.files

import java.io.File

object LocalFiles {
    /** The file at [path] if it exists. */
    @JvmStatic
    fun existingFile(path: String?): File? = path?.let(::File)?.takeIf { it.isFile }
}
