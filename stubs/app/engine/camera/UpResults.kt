// Plain data of the 3D engine (not rebuilt, see engine.scene.SceneBridge): the camera of a captured
// picture once its verticality is corrected, as the editor gives it out (CmdUpEditorGetResult).
package app.engine.camera

import com.badlogic.gdx.math.Vector3

class UpResults(val position: Vector3, val direction: Vector3, val up: Vector3)
