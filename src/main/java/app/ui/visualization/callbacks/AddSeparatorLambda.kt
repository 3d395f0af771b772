/*
 * Adds a horizontal divider across a whole row of a grid menu that is laid out cell by cell
 * through the holder's column and row cursors. It first asks the holder to wrap for a span of the
 * full column count. It then builds a FrameLayout holding a 1dp line inset 12dp at each side, with
 * background-coloured pads at both ends. Last, it places the container across all columns of the
 * current row and moves the column cursor past them.
 */
package app.ui.visualization.callbacks

import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import androidx.gridlayout.widget.GridLayout
import com.talrerel.osmose.android.activities.fragments.visualization.ToolProjectMenu
import com.talrerel.osmose.android.poldem.noeme.R

/**
 * Add a separator in the context of [gridLayout].
 */
class AddSeparatorLambda(private val gridLayout: GridLayout): (ToolProjectMenu.ViewHolder)->Unit {
    override fun invoke(holder: ToolProjectMenu.ViewHolder) {
        // The span equals the full column count, so the separator needs a whole row; this runs
        // before columnIndex and rowIndex are read below.
        holder.wrapIfFull(holder.columnCount, true)
        val separatorContainer = FrameLayout(holder.context)
        // dp is converted to pixels for this screen's density and truncated by toInt. At density
        // 2.0, 1dp gives 2px and 12dp gives 24px.
        val lineWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1F,
                holder.context.resources.displayMetrics).toInt()
        val margin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12F,
                holder.context.resources.displayMetrics).toInt()

        // Start pad.
        View(holder.context).apply {
            setBackgroundResource(R.color.background)
        }.also {
            separatorContainer.addView(it, FrameLayout.LayoutParams(margin, lineWidth).apply {
                gravity = Gravity.START
            })
        }

        // Actual line.
        View(holder.context).apply {
            setBackgroundResource(R.color.list_divider_light)
        }.also {
            separatorContainer.addView(it, FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    lineWidth).apply {
                leftMargin = margin
                rightMargin = margin
            })
        }

        // End pad.
        View(holder.context).apply {
            setBackgroundResource(R.color.background)
        }.also {
            separatorContainer.addView(it, FrameLayout.LayoutParams(margin, lineWidth).apply {
                gravity = Gravity.END
            })
        }

        gridLayout.addView(separatorContainer, GridLayout.LayoutParams().apply {
            height = GridLayout.LayoutParams.WRAP_CONTENT
            // A width of 0 with weight 1 in the column spec lets the grid stretch the container
            // over every spanned column.
            width = 0
            columnSpec = GridLayout.spec(holder.columnIndex, holder.columnCount, 1f)
            rowSpec = GridLayout.spec(holder.rowIndex)
            setGravity(0)
        })

        // Moves the cursor past the whole row, so the next item has no room left on it.
        holder.columnIndex += holder.columnCount
    }
}
