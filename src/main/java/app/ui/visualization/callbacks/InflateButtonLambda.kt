/*
 * Inflates one menu button and gives it a label and a start icon. It places the button in the grid
 * at the holder's current cell, spanning span columns, with an 8dp margin on every side. The
 * holder is asked to wrap before the cell is read, and its column cursor is advanced afterwards.
 * The added button is returned.
 */
package app.ui.visualization.callbacks

import android.util.TypedValue
import android.view.LayoutInflater
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.gridlayout.widget.GridLayout
import com.talrerel.osmose.android.activities.fragments.visualization.ToolProjectMenu
import com.talrerel.osmose.android.poldem.noeme.R
import com.talrerel.osmose.android.util.views.TalrerelButton

class InflateButtonLambda(private val span: Int,
                          private val fullWidth: Boolean,
                          private val inflater: LayoutInflater,
                          private val gridLayout: GridLayout,
                          @StringRes private val textResId: Int,
                          @DrawableRes private val iconResId: Int): (ToolProjectMenu.ViewHolder) -> Any {

    override fun invoke(holder: ToolProjectMenu.ViewHolder): Any {
        // This must run before columnIndex and rowIndex are read, because wrapping can move both
        // cursors.
        holder.wrapIfFull(span, fullWidth) // Wrap.
        return (inflater.inflate(R.layout.fragment_project_menu_button, gridLayout, false) as TalrerelButton).apply {
            setText(textResId)
            setIcons(iconResId, 0, 0, 0)

            // Define layout into parent.
            val params = GridLayout.LayoutParams(layoutParams)
            params.height = GridLayout.LayoutParams.WRAP_CONTENT
            params.width = 0
            // A width of 0 with weight 1 lets the spanned columns share spare width. For example,
            // span 2 at column 1 covers columns 1 and 2.
            params.columnSpec = GridLayout.spec(holder.columnIndex, span, 1f)
            params.rowSpec = GridLayout.spec(holder.rowIndex, 1, 1f)
            params.setGravity(0)
            // 8dp becomes pixels for the screen density, e.g. 16px at density 2.0, and is applied
            // to all four sides.
            val margin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8F,
                    holder.context.resources.displayMetrics).toInt()
            params.topMargin = margin
            params.bottomMargin = margin
            params.rightMargin = margin
            params.leftMargin = margin

            gridLayout.addView(this, params)
            // Advance by span: starting at column 1 with span 2, the next item starts at column 3.
            holder.columnIndex += span
        }
    }
}
