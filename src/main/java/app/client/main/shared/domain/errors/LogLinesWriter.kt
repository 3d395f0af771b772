/*
 * A function that appends its value's toString to a list of log lines, one line per call.
 */
package app.client.main.shared.domain.errors

/** Writes [value] as a log line into the list it is given. */
class LogLinesWriter(private val value: Any) : (MutableList<String>) -> Unit {
    override fun invoke(lines: MutableList<String>) {
        lines.add(value.toString())
    }
}
