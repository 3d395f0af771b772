/*
 * Combines two values of any type into one IntPair, first argument first, through a shared
 * companion instance.
 */
package app.screenshot

import common.IntPair as Pair
import io.reactivex.rxjava3.functions.BiFunction

public class PairCombiner : BiFunction<Any, Any, Any> {

    public override fun apply(a: Any, b: Any): Any {
        return Pair(a, b)
    }

    public companion object {

        public val instance: PairCombiner = PairCombiner()
    }
}
