/*
 * Adapts a DialogData to a dialog callback; the dialog argument is ignored and only the wrapped
 * call() runs.
 */
package app.ui.visualization.callbacks

import android.content.DialogInterface
import core.utils.callbacks.DialogData

class DialogDismissLambda(private val callback: DialogData) : (DialogInterface)->Unit {
    override fun invoke(dialog: DialogInterface) {
        callback.call()
    }
}
