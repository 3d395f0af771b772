package app.ui.showcase

import com.talrerel.osmose.android.showcase.ModeResolver
import me.toptas.fancyshowcase.listener.DismissListener

/**
 * Basic showcase listener, used to get notified when the user hides the showcase.
 */
class ShowcaseDismissListener(
    private val owner: ShowcaseController,
    private val link: String
) : DismissListener {

    /**
     * Only dismissal resolves the link; skipping does nothing.
     */
    override fun onDismiss(id: String?) {
        ModeResolver.resolve(owner.showCaseView.context, link)
    }

    override fun onSkipped(id: String?) {
        // Not used.
    }
}
