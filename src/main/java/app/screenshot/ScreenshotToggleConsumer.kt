/*
 * Casts each value to Boolean and passes it to the outer flags' toggle, with false as the second
 * argument.
 */
package app.screenshot

import io.reactivex.rxjava3.functions.Consumer

public class ScreenshotToggleConsumer<T : Any>(public val owner: ChooserConfigurationOwner) :
    Consumer<T> {

    public override fun accept(t: T) {
        val enabled: Boolean = t as Boolean
        owner.outer.configurationFlags.toggle(enabled, false)
    }
}
