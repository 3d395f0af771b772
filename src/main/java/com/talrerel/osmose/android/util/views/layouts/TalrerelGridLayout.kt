package com.talrerel.osmose.android.util.views.layouts

import android.content.Context
import android.util.AttributeSet
import androidx.gridlayout.widget.GridLayout

/** The app's grid of buttons (the configurator's project menu). */
class TalrerelGridLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : GridLayout(context, attrs)
