/*
 * contentUri uses the authority packageName + ".fileprovider". getUriForFile throws when no
 * provider is declared under that authority or the file lies outside the provider's paths.
 */
package com.talrerel.osmose.android.util

import android.app.Activity
import android.net.Uri
import androidx.core.content.FileProvider
import java.io.File

/** Shares the app's output files (quote PDFs, project photos) with the mail app. */
class TalrerelFileProvider : FileProvider() {
    companion object {
        @JvmStatic
        fun contentUri(activity: Activity, file: File): Uri = getUriForFile(activity, activity.packageName + ".fileprovider", file)
    }
}
