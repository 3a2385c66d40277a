/*
 * Requests coarse location under REQUEST_LOCATION. When either the permission dialog result or a
 * return from another activity shows the permission granted, it asks the weather's location
 * provider for a location. The two result handlers take the activity and the launcher context in
 * opposite order.
 */
package dralalio.launcher.util

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import dralalio.launcher.core.LauncherContext

/**
 * The runtime permission the launcher asks for: location, for the weather.
 */
object PermissionUtil {

    const val REQUEST_LOCATION = 1203

    fun requestPermissions(activity: Activity) {
        ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION), REQUEST_LOCATION)
    }

    /** Back from the system settings with the same request code, the permission is checked again. */
    fun onActivityResult(launcherContext: LauncherContext, activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        // It checks the permission itself rather than resultCode, so a grant made in the settings
        // screen counts even when the result is a cancel.
        if (requestCode == REQUEST_LOCATION && ContextCompat.checkSelfPermission(activity,
                        Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            onGranted(launcherContext, activity)
        }
    }

    fun onRequestPermissionsResult(activity: Activity, launcherContext: LauncherContext, requestCode: Int, grantResults: IntArray) {
        // isNotEmpty is needed because all on an empty array is true, and an empty result comes
        // back when the request is interrupted.
        if (requestCode == REQUEST_LOCATION && grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
            onGranted(launcherContext, activity)
        }
    }

    private fun onGranted(launcherContext: LauncherContext, activity: Activity) {
        // With no location provider, nothing happens.
        launcherContext.weather.locationProvider?.requestLocation(activity)
    }
}
