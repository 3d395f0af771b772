package app.chooser.items.actions

/**
 * Action whose invoke does nothing, usable wherever a () -> Unit is required.
 */
object EmptyAction : () -> Unit {
    override fun invoke() = Unit
}
