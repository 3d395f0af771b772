/*
 * Builds and updates the single download notification. The constructor makes the low-importance
 * channel and one builder that every update reuses. showText shows an indeterminate bar and
 * showProgress a determinate one out of 1000, both ongoing so the user can't swipe them away. The
 * two update methods are synchronized because they change that shared builder.
 */
package app.base.shared.android.notifications

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat

/**
 * The notification (id 1) that shows the download's progress while the app is in the background.
 */
class DownloadNotificationHelper(context: Context) {

    /** Whether the notification stays once the download stops. */
    var persistent = false

    var builder: NotificationCompat.Builder? = null
        private set

    init {
        // Channels exist from API 26 on; creating it again with the same id keeps the existing
        // channel.
        if (Build.VERSION.SDK_INT >= 26) {
            manager(context).createNotificationChannel(
                NotificationChannel(CHANNEL, "Download", NotificationManager.IMPORTANCE_LOW),
            )
        }
        // setOnlyAlertOnce keeps later updates of this notification from alerting again.
        builder = NotificationCompat.Builder(context, CHANNEL)
            .setSmallIcon(android.R.drawable.stat_sys_download)
            .setOnlyAlertOnce(true)
    }

    fun manager(context: Context): NotificationManager =
        context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    @Synchronized
    fun showText(context: Context, title: String) {
        builder!!.setContentTitle(title).setContentText("").setProgress(0, 0, true).setOngoing(true)
        manager(context).notify(ID, builder!!.build())
    }

    /** Shows [progress] on a 0..1000 scale. */
    @Synchronized
    fun showProgress(context: Context, title: String, text: String?, progress: Int) {
        // A null text is blanked, so the text of a former update does not stay.
        builder!!.setContentTitle(title).setContentText(text.orEmpty()).setProgress(1000, progress, false).setOngoing(true)
        manager(context).notify(ID, builder!!.build())
    }

    /** Removes the notification, unless it is [persistent] and [force] is false. */
    fun cancel(context: Context, force: Boolean) {
        // A persistent notification survives an unforced cancel and goes only when forced.
        if (force || !persistent) manager(context).cancel(ID)
    }

    /** Ends the download's notification; a [persistent] one stays unless [force]. */
    fun stop(context: Context, force: Boolean) {
        // An unforced stop leaves the notification shown, whatever persistent is, and clears
        // persistent, so that a later cancel removes it.
        if (force) manager(context).cancel(ID)
        persistent = false
    }

    private companion object {
        const val ID = 1
        const val CHANNEL = "download"
    }
}
