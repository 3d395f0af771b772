/*
 * One shared instance; its empty handler still makes the view clickable, so taps stop at it.
 */
package app.shared.product.android.screens.configurator.chooser.actions

import android.view.View

/** Takes the clicks on the chooser's close area so they don't reach the scene below. */
class ConsumeClickListener private constructor() : View.OnClickListener {
    override fun onClick(view: View) {}

    companion object {
        @JvmField
        val INSTANCE = ConsumeClickListener()
    }
}
