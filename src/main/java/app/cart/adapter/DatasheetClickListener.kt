/*
 * Click handler that passes the furniture's datasheet configuration to the recap listener, reached
 * through the owning recap item's section, whichever view was clicked.
 */
package app.cart.adapter

import android.view.View
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationViewFurniture

internal class DatasheetClickListener(private val owner: RecapSection.RecapItem,
                                      private val furniture: ConfigurationViewFurniture) : View.OnClickListener {
    override fun onClick(v: View?): Unit {
        owner.recapSection.recapListener.showDatasheet(furniture.configurationForDatasheet())
    }
}
