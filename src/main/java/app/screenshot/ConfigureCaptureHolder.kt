package app.screenshot

import com.talrerel.osmose.core.presentation.presenters.configurator.ConfiguratorPresenter

/** What the screenshot's deferred operations act on: the configurator that shows the screen. */
class ConfigureCaptureHolder(val controller: ConfiguratorPresenter)
