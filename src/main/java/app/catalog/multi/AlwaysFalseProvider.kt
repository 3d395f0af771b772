/*
 * Supplies a constant false wherever a Boolean-returning function object is expected.
 */
package app.catalog.multi

/**
 * Always answers "false".
 */
internal object AlwaysFalseProvider : () -> Boolean {
    override operator fun invoke(): Boolean = false
}
