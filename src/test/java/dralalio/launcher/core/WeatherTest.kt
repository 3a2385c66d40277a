/*
 * Runs the launcher's weather path against a local WeatherServer. Before any test runs, the
 * server's URL and an enabled flag go into preferences; then a location set on the provider
 * triggers a fetch, and the results are read from WeatherStatus and the at-a-glance info. Fetches
 * run in coroutines, so each step waits in settle until the launcher's job has no children left.
 */
package dralalio.launcher.core

import android.location.Location
import android.os.Looper
import kotlinx.coroutines.job
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import unnamed.WeatherStatus
import weather.WeatherServer

@RunWith(RobolectricTestRunner::class)
class WeatherTest {

    private val launcher = LauncherApplication.get(RuntimeEnvironment.getApplication())
    /**
     * The server holds one reading, 21.4 with rain, which the tests expect to reach the status as
     * is and the glance as 21°.
     */
    private val server = WeatherServer().apply { put(48.1, 11.6, 21.4, "rain") }
    private val place = Location("test").apply { latitude = 48.0; longitude = 11.5 }

    init {
        launcher.preferences.edit().putString(Weather.KEY_SERVER_URL, server.url)
                .putBoolean("dralalio.launcher.key.WEATHER_ENABLED", true).apply()
    }

    @After
    fun stop() = server.stop()

    // Runs the main looper until the launcher's coroutines, the fetch on IO among them, are done.
    private fun settle() {
        val end = System.currentTimeMillis() + 10000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            // Finished only when the coroutine job has no children left; otherwise a short sleep
            // gives IO work time to progress before idling again.
            if (launcher.coroutineContext.job.children.none()) return
            Thread.sleep(10)
        }
        // Ten seconds without settling fails the test instead of letting it hang.
        fail("weather still loading")
    }

    @Test
    fun weatherFromTheServerReachesStatusAndClockTileUntilLocationCleared() {
        val glance = launcher.atAGlanceController
        launcher.weather.locationProvider!!.setLocation(place)
        settle()
        // HomeActivity hides the status bar (with HIDE_STATUS_BAR on) exactly when this is available.
        assertEquals(WeatherStatus.State(true, 21.4, "rain"), launcher.weatherStatus.current)
        assertEquals("21°", glance.atAGlanceInfo.weather?.text)

        // Clearing the location must make the state unavailable and remove the weather from the
        // glance.
        launcher.weather.locationProvider!!.clearLocation()
        settle()
        assertFalse(launcher.weatherStatus.current.isAvailable)
        assertNull(glance.atAGlanceInfo.weather)
    }

    private fun availableFrom(url: String): Boolean {
        launcher.preferences.edit().putString(Weather.KEY_SERVER_URL, url).apply()
        // Refreshes by hand after switching the URL, then settles, so the result reflects that
        // server.
        launcher.weather.refresh()
        settle()
        return launcher.weatherStatus.current.isAvailable
    }

    @Test
    fun serverWithoutReadingOrGoneMakesWeatherUnavailable() {
        launcher.weather.locationProvider!!.setLocation(place)
        val empty = WeatherServer()
        // Weather is available from the server with a reading, unavailable from the empty one,
        // available again, and unavailable once the empty server has been stopped.
        assertTrue(availableFrom(server.url))
        assertFalse(availableFrom(empty.url))
        assertTrue(availableFrom(server.url))
        empty.stop()
        assertFalse(availableFrom(empty.url))
    }
}
