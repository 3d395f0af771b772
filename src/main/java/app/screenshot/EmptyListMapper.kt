/*
 * Discards its input and returns a new empty mutable list on each call, through one shared
 * instance.
 */
package app.screenshot

public class EmptyListMapper : Function1<List<Any>, MutableList<Any>> {

    public override fun invoke(list: List<Any>): MutableList<Any> {
        return mutableListOf()
    }

    public companion object {

        public val instance: EmptyListMapper = EmptyListMapper()
    }
}
