/*
 * Wraps a controller key so it can be stored in a Bundle, and prints as the key's name;
 * ProcessManager builds its saved-state keys from that text.
 */
package app.client.main.android.contracts.controllers.instance

import com.talrerel.osmose.android.interfaces.controllers.Controller

/** Which controller of its screen an object belongs to. */
class InstanceKey(val key: Controller.ControllerKey) : java.io.Serializable {
    override fun toString(): String = key.name
}
