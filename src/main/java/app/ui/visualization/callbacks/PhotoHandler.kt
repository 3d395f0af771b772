package app.ui.visualization.callbacks

import app.configurator.ConfiguratorHost

/** Where the white page's photos go on the configurator's [host]: its screen's presenter refreshes for each (PhotoCallback). */
class PhotoHandler(val host: ConfiguratorHost)
