/*
 * Stores a weather location as latitude and longitude strings in the launcher preferences and
 * rebuilds a Location from them on each read. requestLocation fills it from the device, either at
 * once from a last known fix or later from one single update, and every store or clear goes
 * through onChanged, which notifies the environment and refreshes the weather.
 */
package dralalio.launcher.core

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import androidx.core.content.ContextCompat
import dralalio.launcher.util.PermissionUtil

/**
 * The location the weather is fetched for. It is stored in the preferences, set from Android's
 * location service once the location permission is granted, and cleared on request.
 */
class LocationProvider(private val launcher: LauncherContext) {

    private val manager = launcher.appContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    val location: Location?
        get() {
            val preferences = launcher.preferences
            // A missing or unparsable coordinate gives no location; both must be present, e.g. a
            // stored latitude alone still returns null.
            val latitude = preferences.getString(KEY_LATITUDE, null)?.toDoubleOrNull() ?: return null
            val longitude = preferences.getString(KEY_LONGITUDE, null)?.toDoubleOrNull() ?: return null
            // The provider label only marks the Location as rebuilt from preferences; it carries
            // just the two coordinates.
            return Location("stored").apply {
                this.latitude = latitude
                this.longitude = longitude
            }
        }

    /**
     * The stored location or, where legacy weather is allowed, the device's last known one.
     */
    fun currentLocation(): Location? = location ?: if (launcher.preferences.getBoolean(
                    "dralalio.launcher.key.WEATHER_ALLOW_LEGACY", false)) lastKnownLocation() else null

    fun setLocation(location: Location) {
        launcher.preferences.edit()
                .putString(KEY_LATITUDE, location.latitude.toString())
                .putString(KEY_LONGITUDE, location.longitude.toString())
                .apply()
        onChanged()
    }

    fun clearLocation() {
        // Both keys go together, so location returns null afterwards.
        launcher.preferences.edit().remove(KEY_LATITUDE).remove(KEY_LONGITUDE).apply()
        onChanged()
    }

    /**
     * Without the permission it is asked for; PermissionUtil asks again once it is granted.
     * Otherwise the last known location is stored, or the next one to arrive.
     */
    fun requestLocation(activity: Activity) {
        if (!hasPermission()) {
            PermissionUtil.requestPermissions(activity)
            return
        }
        // A last known fix is stored at once and no update is requested.
        lastKnownLocation()?.let {
            setLocation(it)
            return
        }
        // The first enabled provider is used; with none enabled nothing is stored.
        val provider = manager.getProviders(true).firstOrNull() ?: return
        try {
            // The listener calls setLocation on the main looper when the single fix arrives.
            manager.requestSingleUpdate(provider, LocationListener { setLocation(it) }, Looper.getMainLooper())
        } catch (e: SecurityException) {
        }
    }

    private fun hasPermission() = ContextCompat.checkSelfPermission(launcher.appContext,
            Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED

    private fun lastKnownLocation(): Location? {
        if (!hasPermission()) return null
        return try {
            // Takes the first enabled provider that has a cached fix, in getProviders order, not
            // the newest or most accurate one.
            manager.getProviders(true).mapNotNull { manager.getLastKnownLocation(it) }.firstOrNull()
        } catch (e: SecurityException) {
            null
        }
    }

    // The weather's availability follows the location at once; the weather itself once fetched.
    private fun onChanged() {
        launcher.context.dispatchWeatherEvent()
        launcher.weather.refresh()
    }

    companion object {
        private const val KEY_LATITUDE = "dralalio.launcher.key.WEATHER_LATITUDE"
        private const val KEY_LONGITUDE = "dralalio.launcher.key.WEATHER_LONGITUDE"
    }
}
