// Stand-in for the 3D engine's actions (see ActionDispatcher): one piece of work for the engine.
package engine.actions

abstract class DataUpdateAction(val engine: ActionDispatcher.Engine) {
    /** The engine runs higher priorities first; the stand-in runs each at once. */
    var priority = 0

    abstract fun run()
}
