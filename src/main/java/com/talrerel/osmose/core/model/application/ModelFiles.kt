/*
 * Maps the model's enums and documents to paths in the app's storage. directoryFor and
 * externalFileFor create the folder on every call, so callers never need to check that it exists.
 * fileFor builds a document's file name from its id and address: id 42 with an address ending in
 * chair.g3db gives documents/42.g3db. An address whose last segment has no dot, or a null address,
 * gives documents/42. The two clear methods empty the cache and documents folders through
 * directoryFor.
 */
package com.talrerel.osmose.core.model.application

import android.content.Context
import com.talrerel.osmose.core.model.enums.application.DirectoryType
import com.talrerel.osmose.core.model.enums.application.ExternalDirectoryType
import com.talrerel.osmose.core.model.objects.server.Document
import java.io.File

/**
 * The model's files: the folders of the app's storage and the local copies of the downloaded
 * documents.
 */
class ModelFiles(private val context: Context) {

    /**
     * DOCUMENTS gives <filesDir>/documents; mkdirs does nothing when the folder already exists.
     */
    fun directoryFor(type: DirectoryType): String =
        File(context.filesDir, type.name.lowercase()).apply { mkdirs() }.path

    /**
     * getExternalFilesDir returns null when shared storage is unavailable, so the file then goes
     * under the private filesDir instead.
     */
    fun externalFileFor(type: ExternalDirectoryType, name: String): String =
        File(context.getExternalFilesDir(null) ?: context.filesDir, type.name.lowercase()).apply { mkdirs() }
            .let { File(it, name).path }

    /**
     * The local copy of [document], whether it is downloaded or not: named by its id, with the
     * extension of its address, by which the 3D engine's loader reads a model.
     */
    fun fileFor(document: Document): File = File(directoryFor(DirectoryType.DOCUMENTS),
        document.id().toString() + document.url().orEmpty().substringAfterLast('/').let { if ('.' in it) "." + it.substringAfterLast('.') else "" })

    /** The path of the local copy of [document] when it is downloaded, else null. */
    fun fileNoDownload(document: Document): String? = fileFor(document).takeIf { it.exists() }?.path

    /** Drops the temporary files of an earlier download. */
    fun clearFileCache() {
        // listFiles returns null when the folder cannot be listed, and then nothing is deleted.
        // The folder itself is kept; only its content goes.
        File(directoryFor(DirectoryType.CACHE)).listFiles()?.forEach { it.deleteRecursively() }
    }

    /** Drops the downloaded documents, so that they are downloaded again. */
    fun reset() {
        File(directoryFor(DirectoryType.DOCUMENTS)).listFiles()?.forEach { it.deleteRecursively() }
    }
}
