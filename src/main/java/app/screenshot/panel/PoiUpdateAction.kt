/*
 * A function object applied to the configurator view; when the panel has no point of information,
 * it leaves the view unchanged.
 */
package app.screenshot.panel

import app.configurator.model.ConfiguratorCache
import com.talrerel.osmose.core.presentation.views.ConfiguratorView

/** Shows the panel's point of information on the configurator's screen. */
class PoiUpdateAction(val panel: ConfiguratorCache.Panel) : (ConfiguratorView) -> Unit {
    override fun invoke(view: ConfiguratorView) {
        panel.pointOfInformation?.let(view::showPointOfInformation)
    }
}
