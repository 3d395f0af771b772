/*
 * Holds one configurator presenter and one project presenter for the whole process. Both are built
 * when the object is first used, and every call returns that same instance.
 */
package com.talrerel.osmose.core.presentation.registry

import com.talrerel.osmose.core.presentation.presenters.configurator.ConfiguratorPresenter
import com.talrerel.osmose.core.presentation.presenters.project.ProjectPresenter

/** The presenters of the configurator's screens, one of each for the app. */
object Presenters {
    private val configurator = ConfiguratorPresenter()
    private val project = ProjectPresenter()

    @JvmStatic
    fun configurator(): ConfiguratorPresenter = configurator

    @JvmStatic
    fun project(): ProjectPresenter = project
}
