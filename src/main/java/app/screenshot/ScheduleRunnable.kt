/*
 * When run, schedules a refresh action on the outer scene queue and hands that same queue to the
 * action.
 */
package app.screenshot

import app.configurator.model.scene.SceneRefreshAction as ScheduleAction
import io.reactivex.rxjava3.functions.Action

public class ScheduleRunnable(public val owner: SchedulerOwner) : Action {

    public override fun run() {
        val scheduler = owner.outer.sceneQueue
        scheduler.schedule(ScheduleAction(scheduler))
    }
}
