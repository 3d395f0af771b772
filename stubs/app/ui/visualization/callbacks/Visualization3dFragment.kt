// Stand-in for the configurator's 3D view (a libGDX GL surface), which is not rebuilt here: an
// empty view that opens the stand-in scene (engine.scene.SceneBridge) while it lives, and keeps
// whether the app wants it running. It draws nothing.
package app.ui.visualization.callbacks

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import engine.scene.SceneBridge

class Visualization3dFragment : Fragment() {
    /** Whether the 3D view runs; the app pauses it while the camera has the screen. */
    @Volatile
    var isActive = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(inflater.context)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        SceneBridge.available = true
    }

    override fun onDestroyView() {
        SceneBridge.available = false
        SceneBridge.clear()
        super.onDestroyView()
    }
}
