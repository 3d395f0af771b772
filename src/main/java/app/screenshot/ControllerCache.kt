package app.screenshot

import app.configurator.model.ConfiguratorCache

/** The same as [ConfiguratorCache], under the name the screenshot's actions take. */
typealias ControllerCache = ConfiguratorCache
