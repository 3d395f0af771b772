/*
 * Delays attaching a spinner's selection listener until the runnable runs, so only selections made
 * after that point reach the listener.
 */
package app.project.ui

import android.widget.AdapterView
import android.widget.Spinner
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationViewFurniture
import com.talrerel.osmose.core.model.objects.server.FurnitureVariant

/** Listens to a variant list once its first selection is set, so that setting it is not taken for a choice. */
class VariantSpinnerRunnable(
    private val spinner: Spinner,
    private val variants: List<FurnitureVariant>,
    private val furniture: ConfigurationViewFurniture,
    private val listener: AdapterView.OnItemSelectedListener,
) : Runnable {
    override fun run() {
        spinner.onItemSelectedListener = listener
    }
}
