/*
 * Keeps the latest weather state and passes each change to the registered observers and the
 * context's weather event. Construction starts a refresh of the launcher's weather, so current
 * stays unavailable until an update arrives.
 */
package unnamed

import dralalio.launcher.core.LauncherContext

/**
 * The current weather, as last fetched for the stored location. Observers and the environment's
 * weather observers hear of each change.
 */
class WeatherStatus(private val launcher: LauncherContext) {

    /**
     * Temperature in degrees Celsius; condition as the weather server names it (clear, cloudy, rain,
     * snow).
     */
    data class State(val isAvailable: Boolean, val temperature: Double? = null, val condition: String? = null)

    interface WeatherObserver {
        fun onWeatherChanged(state: State)
    }

    var current = State(false)
        private set

    private val observers = mutableListOf<WeatherObserver>()

    init {
        launcher.weather.refresh()
    }

    /**
     * With notify set, the observer gets the current state at once.
     */
    fun addObserver(observer: WeatherObserver, notify: Boolean) {
        observers += observer
        if (notify) observer.onWeatherChanged(current)
    }

    fun removeObserver(observer: WeatherObserver) {
        observers -= observer
    }

    fun update(state: State) {
        // States are data classes, so an equal state, such as the same 21.4 with rain, notifies no
        // one.
        if (state == current) return
        current = state
        // Iterates over a copy, so an observer may add or remove observers from inside its
        // callback.
        for (observer in observers.toList()) {
            observer.onWeatherChanged(state)
        }
        launcher.context.dispatchWeatherEvent()
    }
}
