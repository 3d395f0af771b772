/*
 * Chooses which link to open once the Branch session starts. A QR code read from the intent wins;
 * otherwise the session's deep-link path is used. The callback never receives an error, and it
 * gets two nulls when neither source has a link.
 */
package app.internal.configurator.android.opening

import android.app.Activity
import android.net.Uri
import com.talrerel.osmose.android.util.AppOpeningManager
import io.branch.referral.Branch
import org.json.JSONObject

/**
 * Receives the link data of the Branch session and hands the link to open to [callback]: the
 * deep-link path or QR code already read from the intent, else the path that the session carries.
 */
class BranchCallback(
    private val branchQrCode: String?,
    private val uri: Uri?,
    private val activity: Activity,
    private val callback: AppOpeningManager.DeepLinkCallback
) : Branch.BranchReferralInitListener {

    override fun onInitFinished(referringParams: JSONObject) {
        // A finishing activity gets no result, so the callback is not called for it.
        if (activity.isFinishing) return
        // optString gives an empty string for a missing key. takeIf turns that, or any path that
        // arrives without an intent uri, into null.
        val sessionPath = referringParams.optString("\$deeplink_path").takeIf { uri != null && it.isNotEmpty() }
        callback.onResult(branchQrCode ?: sessionPath, null)
    }
}
