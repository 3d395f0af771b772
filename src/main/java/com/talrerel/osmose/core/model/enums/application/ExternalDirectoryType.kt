/*
 * The one shared folder; externalFileFor names its subfolder by the lowercased constant.
 */
package com.talrerel.osmose.core.model.enums.application

/** The app's shared folders. */
enum class ExternalDirectoryType {
    DOWNLOADS_GENERAL,
}
