/*
 * Starts the capture once a screenshot is reported due. It first moves the controller to waiting
 * for the result, then either dispatches an internal engine screenshot action or has the 2D
 * configurators prepare one.
 */
package app.screenshot

import com.talrerel.osmose.core.model.configuration.ModelConfiguration
import engine.actions.ActionDispatcher
import engine.actions.DataUpdateAction
import engine.actions.impl.InternalScreenshotAction
import io.reactivex.rxjava3.functions.Consumer

class ScreenshotToDoConsumer(
    val owner: ScreenshotController
) : Consumer<Boolean> {
  override fun accept(screenshotToDo: Boolean) {
    // A false value leaves the state untouched.
    if (screenshotToDo) {
      owner.updateState(ScreenshotController.State.WAITING_RESULT)
      if (ModelConfiguration.areInternalScreenshotsEnabled) {
        val dispatcher = ActionDispatcher.instance
        val updateAction: DataUpdateAction = InternalScreenshotAction(dispatcher.engine)
        updateAction.priority = 1
        dispatcher.dispatch(updateAction)
      } else {
        owner.sendAction(PartsScreenshotUpdater(this))
      }
    }
  }
}
