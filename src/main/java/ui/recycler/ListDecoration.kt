/*
 * A base decoration holding the view types that span a full row, which subclasses read when
 * setting offsets.
 */
package ui.recycler

import androidx.recyclerview.widget.RecyclerView

/**
 * An item decoration told which view types fill a whole row (headers, footers), see
 * [RecyclerBuilder.addBigSpanTypes].
 */
abstract class ListDecoration : RecyclerView.ItemDecoration() {
    val bigSpanTypes: MutableSet<Int> = HashSet()
}
