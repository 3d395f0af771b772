/*
 * Passes each emitted Boolean to the outer configuration flags' applyFlag, with false as the
 * second argument.
 */
package app.screenshot

import io.reactivex.rxjava3.functions.Consumer

public class ApplyFlagConsumer(public val owner: ConfigurationFlagsOwner) : Consumer<Boolean> {

    public override fun accept(enabled: Boolean) {
        owner.outer.configurationFlags.applyFlag(enabled, false)
    }
}
