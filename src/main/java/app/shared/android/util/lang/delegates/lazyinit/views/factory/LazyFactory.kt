/*
 * lazyValue uses Kotlin's synchronized lazy, so the initializer runs once, at the first read.
 */
package app.shared.android.util.lang.delegates.lazyinit.views.factory

/** Delegates for the views of a screen holder: each is looked up on its first read. */
object LazyFactory {
    @JvmStatic
    fun <T> lazyValue(initializer: () -> T): Lazy<T> = lazy(initializer)
}
