package app.client.main.shared.domain.services

import app.analytics2.AppController
import app.analytics2.AppImplementation
import app.data.captures.CaptureChange
import com.talrerel.osmose.core.model.objects.runtime.environments.BaseCapture
import app.base.common.storage.prefs.PreferenceStore
import app.client.main.shared.domain.generation.mail.CartContentGeneratorImpl
import app.client.main.shared.domain.generation.settings.SenderVersion

/** What the sender needs of the app: how to send, the mail maker, and the app's implementation. */
object Services {
    /** The SENDER_VERSION setting (a SenderVersion name), PASSWORD_MAIL when unset. */
    @JvmStatic
    fun senderVersion(): SenderVersion =
        PreferenceStore.preferences.getString("SENDER_VERSION", null)?.let { SenderVersion.valueOf(it) } ?: SenderVersion.PASSWORD_MAIL

    @JvmStatic
    fun projectGateway(): Any = CartContentGeneratorImpl

    @JvmStatic
    fun environment(): AppImplementation = AppController.implementation

    val instance: Services? get() = this

    /** The user's captures: an update keeps what it changed, to be saved with the capture. */
    fun captures() = Captures

    object Captures {
        fun update(capture: BaseCapture, change: CaptureChange) {
            capture.changes += change
        }
    }
}
