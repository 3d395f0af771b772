/*
 * Each call returns the same fixed Destination constant, whatever the context.
 */
package com.talrerel.osmose.android.util

import android.content.Context
import com.talrerel.osmose.core.presentation.presenters.project.Destination

/** Where the configurator's send and export inputs take the project. */
object DestinationResolver {
    fun sendDestination(context: Context): Destination? = Destination.SEND

    fun exportDestination(context: Context): Destination? = Destination.EXPORT
}
