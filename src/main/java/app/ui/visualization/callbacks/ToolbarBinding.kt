package app.ui.visualization.callbacks

import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import com.talrerel.osmose.android.poldem.noeme.R

/**
 * Holds the AR loading help views and whether the help is to be shown.
 */
class ToolbarBinding {
    /**
     * ArLoadingRunnable builds nothing while this is false.
     */
    var loadingVisible: Boolean = false

    val views = Views()

    class Views {
        var container: ViewGroup? = null
        var checkBox: CheckBox? = null
        var buttonView: View? = null
        var waitingView: View? = null

        // Only finds views once the container holds the inflated help layout. A null container
        // leaves all three references unchanged.
        fun bindViews() {
            container?.apply {
                checkBox = findViewById(R.id.fragment_visualization_help_ar_loading_checkbox)
                buttonView = findViewById(R.id.fragment_visualization_help_ar_loading_button)
                waitingView = findViewById(R.id.fragment_visualization_help_ar_loading_waiting)
            }
        }

    }
}
