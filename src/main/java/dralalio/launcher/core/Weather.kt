/*
 * Fetches the current weather off the main thread and passes it to the launcher's weather status.
 * refresh cancels any earlier job and launches a new one on the launcher's scope. That job runs
 * fetch on the IO dispatcher and hands the resulting state to weatherStatus.update. fetch takes
 * the location from the lazily created provider and the server address from the preferences, and
 * turns every failure into one unavailable state, never an exception.
 */
package dralalio.launcher.core

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONException
import org.json.JSONObject
import unnamed.WeatherStatus
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * Fetches the current weather for the stored location from the weather server that the
 * WEATHER_SERVER_URL preference names, and hands it to the launcher's WeatherStatus.
 */
class Weather(private val launcher: LauncherContext) {

    /**
     * Null on a device without a location service.
     */
    val locationProvider: LocationProvider? by lazy {
        // Checked once, on first access; the provider or null that results is kept for the
        // object's lifetime.
        if (launcher.appContext.getSystemService(Context.LOCATION_SERVICE) != null) LocationProvider(launcher) else null
    }

    /**
     * The refresh in flight, if any; only refresh writes it.
     */
    private var job: Job? = null

    /**
     * A newer refresh replaces one still running, so an old answer never overwrites a newer one.
     */
    fun refresh() {
        job?.cancel()
        job = launcher.launch {
            // Only the network call runs on the IO dispatcher; the update after it runs back in
            // the launcher's own coroutine context.
            val state = withContext(Dispatchers.IO) { fetch() }
            launcher.weatherStatus.update(state)
        }
    }

    // Asks the server for ?lat=..&lon=.. and reads {"temperature": degrees Celsius, "condition": name}.
    // No location, no server, an error status or an unreadable answer leave the weather unavailable.
    private fun fetch(): WeatherStatus.State {
        val unavailable = WeatherStatus.State(false)
        val location = locationProvider?.currentLocation() ?: return unavailable
        val server = launcher.preferences.getString(KEY_SERVER_URL, null) ?: return unavailable
        return try {
            // The server value is used as it stands, with the query appended, so it must not
            // already carry a query string.
            val connection = URL("$server?lat=${location.latitude}&lon=${location.longitude}")
                    .openConnection() as HttpURLConnection
            // Connecting and reading each give up after 10 seconds, and the timeout surfaces as an
            // IOException caught below.
            connection.connectTimeout = 10000
            connection.readTimeout = 10000
            try {
                // Any status other than 200 counts as unavailable, and the finally block still
                // disconnects.
                if (connection.responseCode != HttpURLConnection.HTTP_OK) return unavailable
                val json = JSONObject(connection.inputStream.bufferedReader().use { it.readText() })
                // temperature is required, so a missing or non-numeric field throws JSONException;
                // condition is optional and becomes an empty string when absent.
                WeatherStatus.State(true, json.getDouble("temperature"), json.optString("condition"))
            } finally {
                connection.disconnect()
            }
        } catch (e: IOException) {
            // Network failures, timeouts and malformed URLs all end here.
            unavailable
        } catch (e: JSONException) {
            unavailable
        }
    }

    companion object {
        const val KEY_SERVER_URL = "dralalio.launcher.key.WEATHER_SERVER_URL"
    }
}
