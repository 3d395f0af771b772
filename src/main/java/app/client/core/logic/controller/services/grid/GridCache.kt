package app.client.core.logic.controller.services.grid

import app.configurator.ConfiguratorHost
import com.talrerel.osmose.android.poldem.noeme.R

/** Keeps the catalog grids; one instance lives in the app controller. */
class GridCache : GridCacheInterface {
    /** The web cart's page (`web_cart_link`); a blank link is none. */
    val cartUrl: String?
        get() = ConfiguratorHost.instance?.context?.getString(R.string.web_cart_link)?.takeIf { it.isNotBlank() }
}
