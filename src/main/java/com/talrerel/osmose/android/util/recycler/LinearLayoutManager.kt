package com.talrerel.osmose.android.util.recycler

import android.content.Context

/**
 * The app's linear layout manager (see [LayoutManagerCachingLinear]).
 */
open class LinearLayoutManager(context: Context, orientation: Int, reverseLayout: Boolean) :
    androidx.recyclerview.widget.LinearLayoutManager(context, orientation, reverseLayout)
