/*
 * Controller operation that refreshes the holder's controller; the companion keeps one reusable
 * instance.
 */
package app.screenshot

public class RefreshAction : Function1<ConfigureCaptureHolder, Unit> {

    public override fun invoke(it: ConfigureCaptureHolder) {
        it.controller.refresh()
    }

    public companion object {

        public val instance: RefreshAction = RefreshAction()
    }
}
