package com.google.android.gms.internal.measurement

import android.content.Context
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment

/**
 * The app's own string and window helpers, called from many screens.
 */
object zzdy {

    /** The string [res] formatted with [args]. */
    @JvmStatic
    fun X(context: Context, @StringRes res: Int, vararg args: Any?): String =
        if (args.isEmpty()) context.getString(res) else context.getString(res, *args)

    /** The string [res] of the fragment's context formatted with [args]. */
    @JvmStatic
    fun Y(fragment: Fragment, @StringRes res: Int, vararg args: Any?): String =
        X(fragment.requireContext(), res, *args)
}
