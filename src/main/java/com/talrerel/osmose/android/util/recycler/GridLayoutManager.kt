package com.talrerel.osmose.android.util.recycler

import android.content.Context

/**
 * The app's grid layout manager; RecyclerBuilder widens header and footer items to a full row.
 */
class GridLayoutManager(context: Context, spanCount: Int, orientation: Int, reverseLayout: Boolean) :
    androidx.recyclerview.widget.GridLayoutManager(context, spanCount, orientation, reverseLayout)
