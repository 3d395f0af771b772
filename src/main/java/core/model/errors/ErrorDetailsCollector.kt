/*
 * Appends a project's identifier strings to a given trace list, in ProjectErrorDetails' order.
 */
package core.model.errors

/** Adds the identifiers of [details] to a trace. */
class ErrorDetailsCollector(private val details: ProjectErrorDetails) : (MutableList<String>) -> Unit {
    override fun invoke(trace: MutableList<String>) {
        trace.addAll(details.identifiers())
    }
}
