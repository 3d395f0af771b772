/*
 * Passes chooser data through unchanged, and first closes out the database load timer when load
 * timing checks are enabled.
 */
package app.screenshot

import com.talrerel.osmose.android.interfaces.controllers.ChooserController.ChooserData
import app.profiling.LoadTimerChecks
import app.profiling.events.LoadTimerEvent
import app.profiling.timers.Timers
import io.reactivex.rxjava3.functions.Function

public class ClearDbCacheMapper : Function<ChooserData, ChooserData> {

    public override fun apply(data: ChooserData): ChooserData {
        val timer = Timers.dbLoad
        if (LoadTimerChecks.enabled) {
            timer.mark(LoadTimerEvent.DB_LOAD_END)
            timer.report()
            // Clearing the marks after the report lets the next load start from an empty mark
            // list.
            timer.marks.clear()
        }
        return data
    }

    public companion object {

        public val instance: ClearDbCacheMapper = ClearDbCacheMapper()
    }
}
