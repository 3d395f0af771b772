/*
 * Fragment-transaction callback that adds a new ToolRecap, keyed by RECAP_PROJECT, into the recap
 * container under a fixed tag. The caller must commit the transaction, since this only adds to it.
 */
package app.ui.visualization.callbacks

import androidx.fragment.app.FragmentTransaction
import com.talrerel.osmose.android.interfaces.controllers.Controller
import com.talrerel.osmose.android.activities.fragments.visualization.ToolRecap
import com.talrerel.osmose.android.poldem.noeme.R

object AddRecapFragmentLambda: (FragmentTransaction) -> Unit {

    override fun invoke(transaction: FragmentTransaction) {
        transaction.add(R.id.fragment_project_menu_recap,
                ToolRecap.newInstance(Controller.ControllerKey.RECAP_PROJECT),
                "tooladdtocart_fragment_tag")
    }
}
