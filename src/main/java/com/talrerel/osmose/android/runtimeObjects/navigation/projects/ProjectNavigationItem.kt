/*
 * Parcelable navigation item for the project screens. As a data class, its equality and copies go
 * by type and projectId, which defaults to 0.
 */
package com.talrerel.osmose.android.runtimeObjects.navigation.projects

import android.os.Parcel
import android.os.Parcelable
import app.runtime.navigation.Navigator

/** A screen of the projects: the list, the search results, or one project ([projectId]). */
data class ProjectNavigationItem(val type: Type, val projectId: Long = 0L) : Navigator.Item {

    enum class Type {
        PROJECT_LIST,
        SEARCH_RESULT,
        SINGLE_PROJECT
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Stored by name: reordering Type keeps parcels readable, but renaming a constant makes
        // valueOf fail on read.
        dest.writeString(type.name)
        dest.writeLong(projectId)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ProjectNavigationItem> {
            // Reads in the order writeToParcel wrote: the type name first, then the id.
            override fun createFromParcel(source: Parcel) =
                ProjectNavigationItem(Type.valueOf(source.readString()!!), source.readLong())

            override fun newArray(size: Int) = arrayOfNulls<ProjectNavigationItem>(size)
        }
    }
}
