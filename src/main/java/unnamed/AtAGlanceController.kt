/*
 * Runs a weather widget and a battery widget only while their preferences are on and weather
 * features are available, and passes a snapshot of their info to registered listeners.
 * Construction subscribes to weather events, runs a first refresh, and then watches preferences.
 * Weather events and relevant preference changes all lead to refresh. Refresh creates or stops
 * widgets and publishes only when a widget was added or removed.
 */
package unnamed

import android.content.SharedPreferences
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.weather.WeatherWidget

class AtAGlanceController(private val launcherContext: LauncherContext) : LauncherEnvironment.WeatherObserver, SharedPreferences.OnSharedPreferenceChangeListener {

    var weatherWidget: WeatherWidget? = null
        private set

    private var batteryWidget: BatteryWidget? = null

    data class AtAGlanceInfo(val weather: WeatherWidget.WeatherInfo?, val battery: BatteryWidget.BatteryInfo?)

    var atAGlanceInfo = AtAGlanceInfo(null, null)
        private set

    interface AtAGlanceListener {
        fun onUpdated()
    }

    private val listeners = mutableListOf<AtAGlanceListener>()

    init {
        launcherContext.context.addObserver(this)

        // Runs before any listener can be added, so this first publish only fills atAGlanceInfo
        // for later reads.
        refresh()

        launcherContext.preferences.registerOnSharedPreferenceChangeListener(this)
    }

    // Starts or stops the weather and battery widgets to match the preferences and publishes the info on change.
    fun refresh() {
        val available = launcherContext.context.features.isWeatherAvailable()
        val preferences = launcherContext.preferences
        val weatherEnabled = preferences.getBoolean("dralalio.launcher.key.WEATHER_ENABLED", false) && available
        // The battery widget is also tied to weather availability, so it stays off wherever
        // weather is unavailable.
        val batteryEnabled = preferences.getBoolean("dralalio.launcher.key.SHOW_BATTERY", false) && available

        var changed = false

        // Compares the wanted state with whether a widget exists, so a repeated refresh with
        // unchanged settings keeps the current widget.
        if (weatherEnabled != (weatherWidget != null)) {
            changed = true
            weatherWidget = if (weatherEnabled) {
                WeatherWidget(this, launcherContext)
            } else {
                // Stopped before the reference is dropped.
                weatherWidget?.stop()
                null
            }
        }

        if (batteryEnabled != (batteryWidget != null)) {
            changed = true
            batteryWidget = if (batteryEnabled) {
                BatteryWidget(this, launcherContext.batteryReader, launcherContext.scheduler)
            } else {
                batteryWidget?.stop()
                null
            }
        }

        if (changed) {
            publishInfo()
        }
    }

    fun publishInfo() {
        // Builds a fresh snapshot each time, with null for any widget that is off.
        atAGlanceInfo = AtAGlanceInfo(weatherWidget?.info, batteryWidget?.info)
        for (listener in listeners) {
            listener.onUpdated()
        }
    }

    fun addListener(listener: AtAGlanceListener) {
        listeners += listener
    }

    override fun onSharedPreferenceChanged(preferences: SharedPreferences?, key: String?) {
        // All other preference keys are ignored.
        if (key == "dralalio.launcher.key.WEATHER_ENABLED" ||
            key == "dralalio.launcher.key.WEATHER_ALLOW_LEGACY" ||
            key == "dralalio.launcher.key.SHOW_BATTERY") {
            refresh()
        }
    }

    override fun onWeatherEvent(event: LauncherEnvironment.WeatherEvent) {
        refresh()
    }

}
