/*
 * Wraps the showcase arguments as a no-argument function. Each call builds a new
 * ShowcaseController, and building one shows its overlay.
 */
package app.ui.showcase

import android.app.Activity
import android.view.View
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes

/**
 * Convenience factory class creating a new [ShowcaseController]
 */
class ShowcaseLauncher(
    private val activity: Activity,
    private val anchor: View?,
    @LayoutRes private val layoutRes: Int,
    @StringRes private val textRes: Int,
    private val dismissKey: String
) : () -> Unit {

    /**
     * The controller is not kept, because showing the overlay happens in its constructor.
     */
    override fun invoke() {
        ShowcaseController(
            activity, anchor, layoutRes, textRes, dismissKey
        )
    }
}
