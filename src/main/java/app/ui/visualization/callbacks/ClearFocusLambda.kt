/*
 * Clears focus from each edit text in the holder's editTexts map; an empty map does nothing.
 */
package app.ui.visualization.callbacks

import com.talrerel.osmose.android.activities.fragments.visualization.ToolProjectMenu

object ClearFocusLambda: (ToolProjectMenu.ViewHolder)->Unit {
    override fun invoke(holder: ToolProjectMenu.ViewHolder) {
        holder.editTexts.values.forEach {
            it.clearFocus()
        }
    }
}
