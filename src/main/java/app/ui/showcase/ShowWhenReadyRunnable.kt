package app.ui.showcase

/**
 * Posted by [AlphaFadeController.requestShowWhenReady] for an empty list: fades the view in, or
 * out if a hide came since.
 */
class ShowWhenReadyRunnable(private val controller: AlphaFadeController, private val animated: Boolean) : Runnable {
    override fun run() = controller.fade(animated)
}
