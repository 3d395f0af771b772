/*
 * A click handler as a function: any view click returns the navigation it was built with to its
 * first page.
 */
package app.shared.product.android.screens.configurator.chooser.actions.navigation

import android.view.View
import com.talrerel.osmose.android.activities.fragments.visualization.choosers.navigation.ChooserNavigation_Base

/** The main tab brings the shown navigation back to its first page. */
class ReturnToMainMenu(private val navigation: ChooserNavigation_Base) : (View) -> Unit {
    override fun invoke(view: View) {
        navigation.returnToMainMenu()
    }
}
