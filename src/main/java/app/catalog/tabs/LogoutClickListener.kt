/*
 * On click, shows a question dialog that uses the log-out string as title and confirm label and
 * the lost-data sentence as message. The dialog's result goes to the host's logoutListener.
 */
package app.catalog.tabs

import android.view.View
import app.ui.dialogs.QuestionDialog
import com.google.android.gms.internal.measurement.ScreenHelpers
import com.talrerel.osmose.android.poldem.noeme.R

class LogoutClickListener(val host: SettingsController) : View.OnClickListener {
    override fun onClick(ignored: View?) {
        QuestionDialog
                .newInstance(
                        true,
                        ScreenHelpers.getControllerString(host, R.string.log_out),
                        ScreenHelpers.getControllerString(host, R.string.sentence_lost_data),
                        ScreenHelpers.getControllerString(host, R.string.log_out)
                )
                .apply { resultCallback = this@LogoutClickListener.host.logoutListener }
                .show(host.activity!!.supportFragmentManager, SettingsController.DialogTag.LOGOUT.tag(host))
    }
}
