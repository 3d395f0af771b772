/*
 * A global switch for load timing, kept as a plain static field for Java.
 */
package app.profiling

/** Whether the load timers mark and report (a developer's switch, off in the app). */
object LoadTimerChecks {
    @JvmField
    var enabled = false
}
