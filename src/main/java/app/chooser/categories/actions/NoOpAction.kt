/*
 * Action that does nothing, for callers that require a () -> Unit.
 */
package app.chooser.categories.actions

object NoOpAction : () -> Unit {
    override fun invoke() = Unit
}
