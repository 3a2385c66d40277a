/*
 * Context wrapper around the application that also exposes feature checks and a list of weather
 * observers. Observers are added in order, and this class never removes them. Dispatch creates one
 * event and delivers it to a copy of the list, so an observer added during dispatch waits for the
 * next event.
 */
package unnamed

import android.app.Application
import android.content.ContextWrapper
import dralalio.launcher.core.LauncherContext

/**
 * The launcher's context: the application, plus the features this device offers and the observers
 * told when the weather changes.
 */
class LauncherEnvironment(app: Application, private val launcher: LauncherContext) : ContextWrapper(app) {

    val features = Features()

    private val observers = mutableListOf<WeatherObserver>()

    interface WeatherObserver {
        fun onWeatherEvent(event: WeatherEvent)
    }

    class WeatherEvent

    inner class Features {
        /**
         * Weather needs a stored location, unless legacy weather (the device's last known
         * location) is allowed.
         */
        fun isWeatherAvailable(): Boolean =
                launcher.weather.locationProvider?.location != null ||
                        launcher.preferences.getBoolean("dralalio.launcher.key.WEATHER_ALLOW_LEGACY", false)
    }

    fun addObserver(observer: WeatherObserver) {
        observers += observer
    }

    fun dispatchWeatherEvent() {
        val event = WeatherEvent()
        // The copy keeps the loop valid even if an observer registers another observer while being
        // notified.
        for (observer in observers.toList()) {
            observer.onWeatherEvent(event)
        }
    }
}
