/*
 * Converts a size in a TypedValue unit to pixels with the context's display metrics. For example,
 * 10 dp on a density of 2 gives 20f.
 */
package com.android.tools.r8

import android.content.Context
import android.util.TypedValue

/**
 * The app's shared size helper: [value] in the TypedValue [unit] (1 = dp) as pixels of
 * [context]'s display. [resourcesName] names the resources that were read, for error messages.
 */
object DisplaySizes {
    @JvmStatic
    fun toPixels(context: Context, resourcesName: String, unit: Int, value: Int): Float =
        TypedValue.applyDimension(unit, value.toFloat(), context.resources.displayMetrics)
}
