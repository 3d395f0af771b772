/*
 * Maps app actions to their string resources; getLabel looks up the label for one action.
 */
package com.talrerel.osmose.android.ui

import android.content.Context
import androidx.annotation.StringRes
import com.talrerel.osmose.android.poldem.noeme.R
import com.talrerel.osmose.core.common.settings.AppSettings

/** The labels of the app's action buttons. */
object ActionLabels {
    enum class Action(@StringRes val label: Int) { SEND(R.string.send) }

    /**
     * A null context throws at the !!.
     */
    @JvmStatic
    fun getLabel(context: Context?, settings: AppSettings, action: Action): String = context!!.getString(action.label)
}
