/*
 * Mirrors the launcher's weather state into a WeatherInfo for the at-a-glance tile. info starts
 * from the current state, and each observer callback replaces it and tells the controller to
 * publish. stop must be called to unregister the observer.
 */
package dralalio.launcher.weather

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import dralalio.launcher.R
import dralalio.launcher.core.LauncherContext
import unnamed.AtAGlanceController
import unnamed.WeatherStatus
import kotlin.math.roundToInt

/**
 * The weather part of the at-a-glance tile: follows the launcher's weather and publishes it through
 * the controller until stopped.
 */
class WeatherWidget(
        private val controller: AtAGlanceController,
        private val launcher: LauncherContext
) : WeatherStatus.WeatherObserver {

    data class WeatherInfo(val text: CharSequence?, val condition: String?) {
        fun getIcon(context: Context): Drawable? {
            // Only four condition strings have icons. Null or any other condition returns null
            // without loading a drawable.
            val icon = when (condition) {
                "clear" -> R.drawable.ic_weather_clear
                "cloudy" -> R.drawable.ic_weather_cloudy
                "rain" -> R.drawable.ic_weather_rain
                "snow" -> R.drawable.ic_weather_snow
                else -> return null
            }
            return ContextCompat.getDrawable(context, icon)
        }
    }

    /**
     * Initialised before the init block registers the observer, so info holds the current state
     * even before the first callback.
     */
    var info: WeatherInfo? = infoFor(launcher.weatherStatus.current)
        private set

    init {
        launcher.weatherStatus.addObserver(this, false)
        launcher.weather.refresh()
    }

    override fun onWeatherChanged(state: WeatherStatus.State) {
        info = infoFor(state)
        controller.publishInfo()
    }

    fun stop() {
        launcher.weatherStatus.removeObserver(this)
    }

    private fun infoFor(state: WeatherStatus.State): WeatherInfo? {
        if (!state.isAvailable) return null
        // The temperature is rounded to the nearest degree, so 21.6 gives "22°". A missing
        // temperature leaves the text null but keeps the condition.
        return WeatherInfo(state.temperature?.let { "${it.roundToInt()}°" }, state.condition)
    }

    companion object {
        fun isAvailable(launcher: LauncherContext): Boolean = launcher.context.features.isWeatherAvailable()
    }
}
