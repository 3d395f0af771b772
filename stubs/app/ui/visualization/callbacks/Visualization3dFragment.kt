// Stand-in for the configurator's 3D view (a libGDX GL surface), which is not rebuilt here: an
// empty view that opens the stand-in scene (engine.scene.SceneBridge) while it lives, gives
// libGDX its size as Gdx.graphics (headless mock graphics), and keeps whether the app wants it
// running. It draws nothing. While it lives it follows the AR session's states (the ARCore
// stand-in, app.ar.ArCoreSession), as the AR view does.
package app.ui.visualization.callbacks

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics
import engine.scene.SceneBridge
import app.ar.ArCoreSession
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable

class Visualization3dFragment : Fragment() {
    /** Whether the 3D view runs; the app pauses it while the camera has the screen. */
    @Volatile
    var isActive = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(inflater.context)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        Gdx.graphics = ViewGraphics(view)
        SceneBridge.available = true
        arStates.addAll(
            TrackingStateObservable(ArCoreSession, this)() as Disposable,
            OrientationStateObservable(ArCoreSession, this)() as Disposable,
            DistanceObservableSupplier(ArCoreSession, this)()
        )
    }

    private val arStates = CompositeDisposable()

    /** The 3D view's size, as the engine's graphics would give it. */
    class ViewGraphics(private val view: View) : MockGraphics() {
        override fun getWidth() = view.width
        override fun getHeight() = view.height
    }

    override fun onDestroyView() {
        arStates.clear()
        SceneBridge.available = false
        SceneBridge.clear()
        super.onDestroyView()
    }
}
