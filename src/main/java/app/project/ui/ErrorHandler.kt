/*
 * Holds the start override switch and the AR check result as statics visible from Java, and runs a
 * start screen through a TaskRunner.
 */
package app.project.ui

import android.app.Activity
import app.internal.configurator.android.opening.StartScreen
import app.internal.configurator.core.services.util.TaskRunner
import com.talrerel.osmose.android.util.AppOpeningManager

/**
 * The start override and the AR result of the start: when [enabled], a start opens the screen it is
 * given instead of the usual first screen. [arSupported] holds the start's AR check.
 */
object ErrorHandler {
    /** Nothing in this app turns the override on. */
    @JvmStatic
    val enabled = false

    /**
     * Writable so that the start's AR check can store its result; false until then.
     */
    @JvmStatic
    var arSupported = false

    /** Opens [screen] from [activity] through [taskRunner]; [data] is what the screen opens with. */
    @JvmStatic
    fun run(taskRunner: TaskRunner, screen: StartScreen, data: Any?, activity: Activity) {
        // Posts, under the screen's name, a task that opens the app from the link through
        // AppOpeningManager.
        taskRunner.post(screen.name, Runnable { AppOpeningManager.launchFromLink(activity) })
    }
}
