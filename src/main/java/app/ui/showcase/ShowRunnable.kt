/*
 * A posted Runnable that lets the controller fade when run, passing on whether to animate.
 */
package app.ui.showcase

/**
 * Posted by [AlphaFadeController.requestShow] and [AlphaFadeController.requestShowWhenReady]:
 * fades the view in, or out if a hide came since.
 */
class ShowRunnable(private val controller: AlphaFadeController, private val animated: Boolean) : Runnable {
    override fun run() = controller.fade(animated)
}
