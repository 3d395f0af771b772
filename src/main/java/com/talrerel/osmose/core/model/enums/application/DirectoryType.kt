/*
 * Names the private folders; ModelFiles uses each lowercased name as the folder name.
 */
package com.talrerel.osmose.core.model.enums.application

/** The app's private folders. */
enum class DirectoryType {
    CACHE,
    DOCUMENTS,
}
