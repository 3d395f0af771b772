// Stand-in for the 3D engine's mask processing (not rebuilt, see engine.scene.SceneBridge): it draws
// nothing and hands the mask as it is to the editor (CmdLoadMask), which takes it only in a mode on a
// captured picture; a failure goes to the error callback.
package app.engine.tasks

import app.editor.commands.CmdLoadMask
import com.badlogic.gdx.graphics.Pixmap
import engine.scene.SceneBridge

object MaskProcessor {
    fun interface ErrorCallback {
        fun onError(e: Exception)
    }

    /** Processes [mask] for the editor, which then takes it; [result] is told of it when given. */
    @JvmStatic
    fun process(result: ((Pixmap) -> Unit)?, errorCallback: ErrorCallback, mask: Pixmap) = SceneBridge.post {
        try {
            SceneBridge.editor.run(CmdLoadMask(SceneBridge.editor).also { it.mask = mask })
            result?.invoke(mask)
        } catch (e: Exception) {
            errorCallback.onError(e)
        }
    }
}
