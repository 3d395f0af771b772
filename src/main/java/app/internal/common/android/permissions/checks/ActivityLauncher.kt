/*
 * Ties screen launches to runtime permissions. requestLaunch checks the manifest's dangerous
 * permissions, keeps the launch when some are missing and asks the system for them.
 * onPermissionsResult, which the caller must feed with the request's results, then runs or drops
 * that launch. Only one launch waits at a time.
 */
package app.internal.common.android.permissions.checks

import android.app.Activity
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.PermissionInfo
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

/**
 * Checks, before a screen opens, that the app holds the dangerous permissions its manifest asks
 * for, and asks the user for those it lacks.
 */
object ActivityLauncher {
    private const val PERMISSIONS_REQUEST = 1

    /** A launch that waits for the permissions the user is asked for. */
    private var pendingLaunch: (() -> Unit)? = null

    /**
     * True when [launch] may run now; else the user is asked for the missing permissions and
     * [launch] runs once they are granted ([onPermissionsResult]).
     */
    @JvmStatic
    fun requestLaunch(activity: Activity, launch: () -> Unit): Boolean {
        if (check(activity, null)) return true
        // This replaces any launch still waiting, so only the latest request runs once the
        // permissions are granted.
        pendingLaunch = launch
        return false
    }

    /** The user answered the permission request: a waiting launch runs if all were granted, else it is dropped. */
    @JvmStatic
    fun onPermissionsResult(grantResults: IntArray) {
        val launch = pendingLaunch ?: return
        // It is cleared before running, so a second result, or a result with no launch waiting,
        // does nothing.
        pendingLaunch = null
        // An empty results array, which Android gives for a cancelled request, drops the launch as
        // well.
        if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) launch()
    }

    /** True when every permission is granted; else asks for the others (with [requestCode]) and returns false. */
    @JvmStatic
    fun check(activity: Activity, requestCode: Int?): Boolean {
        val info: PackageInfo = activity.packageManager.getPackageInfo(activity.packageName, PackageManager.GET_PERMISSIONS)
        // requestedPermissions is null when the manifest asks for none; orEmpty then leaves
        // nothing missing, and the check passes.
        val missing = info.requestedPermissions.orEmpty().filter { permission ->
            val level = try {
                // Masking with PROTECTION_MASK_BASE removes the flag bits and leaves the base
                // level to compare.
                activity.packageManager.getPermissionInfo(permission, 0).protectionLevel and PermissionInfo.PROTECTION_MASK_BASE
            } catch (e: PackageManager.NameNotFoundException) {
                // A permission the system doesn't know counts as normal, so it is never asked for.
                PermissionInfo.PROTECTION_NORMAL
            }
            level == PermissionInfo.PROTECTION_DANGEROUS &&
                ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED
        }
        if (missing.isEmpty()) return true
        // requestLaunch passes null, so its request uses PERMISSIONS_REQUEST. The answer arrives
        // later through the activity's permission result callback.
        ActivityCompat.requestPermissions(activity, missing.toTypedArray(), requestCode ?: PERMISSIONS_REQUEST)
        return false
    }
}
