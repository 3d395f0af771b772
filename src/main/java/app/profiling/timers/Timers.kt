/*
 * Records load events with wall-clock milliseconds and logs them as offsets from the first mark.
 * report does nothing while no mark has been made.
 */
package app.profiling.timers

import android.util.Log
import app.profiling.events.LoadTimerEvent

/** The app's load timers. */
object Timers {
    /** The chooser's loading from the database. */
    val dbLoad = LoadTimer("dbLoad")

    /** The moments marked since the timer was cleared, each with its time in milliseconds. */
    class LoadTimer(private val name: String) {
        val marks = ArrayList<Pair<LoadTimerEvent, Long>>()

        fun mark(event: LoadTimerEvent) {
            marks += event to System.currentTimeMillis()
        }

        /** Logs each mark with the time since the first. */
        fun report() {
            val start = marks.firstOrNull()?.second ?: return
            // Marks taken at 1000 and 1250 log "+0 ms" and "+250 ms".
            for ((event, time) in marks) Log.d("LoadTimer", "$name $event +${time - start} ms")
        }
    }
}
