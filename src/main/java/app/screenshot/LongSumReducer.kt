/*
 * Reduce step that adds two Long values, so 3 and 4 give 7, with one shared instance in the
 * companion.
 */
package app.screenshot

import io.reactivex.rxjava3.functions.BiFunction

public class LongSumReducer<T1, T2, R> : BiFunction<Long, Long, Long> {

    public override fun apply(a: Long, b: Long): Long {
        return a + b
    }

    public companion object {

        public val instance: LongSumReducer<Any, Any, Any> = LongSumReducer()
    }
}
