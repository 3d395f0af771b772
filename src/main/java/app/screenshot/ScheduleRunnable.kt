package app.screenshot

import app.screenshot.panels.ScheduleAction
import io.reactivex.rxjava3.functions.Action

/**
 * Schedules a ScheduleAction that is given the same scheduler it runs on.
 */
public class ScheduleRunnable(public val owner: SchedulerOwner) : Action {

    public override fun run() {
        val scheduler = owner.outer.scheduler
        scheduler.schedule(ScheduleAction(scheduler))
    }
}
