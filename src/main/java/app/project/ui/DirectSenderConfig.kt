/*
 * Holds the direct-send mode in one shared field and derives the recap's send buttons from it.
 * mode and style are two names for cachedMode, so setting either changes both, and the top-level
 * functions pass straight through to the sender getters. The main sender is the app's sender
 * version only while a mode is set and is not DISABLED. The second sender is always null, and
 * every button label is the send string.
 */
package app.project.ui

import android.content.Context
import app.client.main.shared.domain.generation.settings.SenderVersion
import app.client.main.shared.domain.services.Services
import com.talrerel.osmose.android.poldem.noeme.R

/** Whether the configurator sends a project directly, and how; read once from the resources. */
object DirectSenderConfig {
    /**
     * Null until something sets a mode; while it is null, mainSender returns null.
     */
    var cachedMode: DirectSenderMode? = null

    /** ControlsMenu's name for [cachedMode]. */
    var mode: DirectSenderMode?
        get() = cachedMode
        set(value) {
            cachedMode = value
        }

    enum class DirectSenderMode { ENABLED, LINK, DISABLED }

    /** ToolRecap's name for [cachedMode]. */
    var style: DirectSenderMode?
        get() = cachedMode
        set(value) {
            cachedMode = value
        }

    /** The sender of the recap's main direct-send button: the app's own, while direct sending is on. */
    fun mainSender(context: Context): SenderVersion? =
        Services.senderVersion().takeIf { cachedMode != null && cachedMode != DirectSenderMode.DISABLED }

    /** The sender of the second direct-send button: the app configures none. */
    fun secondarySender(context: Context): SenderVersion? = null
}

/** RecapButtonSetup's names for the direct senders. */
fun directSenderMainConfig(context: Context): SenderVersion? = DirectSenderConfig.mainSender(context)
fun directSenderSecondaryConfig(context: Context): SenderVersion? = DirectSenderConfig.secondarySender(context)

/** The labels of the direct-send buttons. */
object DirectSendLabels {
    enum class Kind { SEND }

    fun text(context: Context, sender: SenderVersion, kind: Kind): String = context.getString(R.string.send)
}
