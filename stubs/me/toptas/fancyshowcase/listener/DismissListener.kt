// Stand-in for the FancyShowCaseView library (me.toptas.fancyshowcase), which is not served here:
// own code with only the members the app calls.
package me.toptas.fancyshowcase.listener

/** Told when a showcase is closed, or skipped without being shown. */
interface DismissListener {
    fun onDismiss(id: String?)

    fun onSkipped(id: String?)
}
