/*
 * Binds a tile view showing the clock, date, weather and battery state. The constructor inflates
 * the layout and registers the clock, date and weather button as both touch and click targets with
 * the host. It then sets visibility from preferences, fills in the weather, and installs a
 * listener that forwards touch-release positions to the touch controller. updateWeather compares
 * the current at-a-glance info with the last one shown and rewrites only the views whose part
 * changed. applySettings re-reads both preferences on every call.
 */
package unnamed

import android.graphics.Point
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView

import dralalio.launcher.R
import dralalio.launcher.core.LauncherContext

class ClockTile(context: LauncherContext, host: TileHost, parent: ViewGroup) :
    TileViews.TileHolder(context, host, LayoutInflater.from(parent.context).inflate(R.layout.tile_clock, parent, false)) {
    /**
     * The preference is read again on each access and defaults to true when it is unset.
     */
    private val showClock get() = controller.preferences.getBoolean("dralalio.launcher.key.SHOW_CLOCK", true)

    /**
     * Null until the first updateWeather, so the first call always passes the early return.
     */
    private var lastWeather: AtAGlanceController.AtAGlanceInfo? = null

    val clockView: TextView = itemView.findViewById(R.id.clock)
    val dateView: TextView = itemView.findViewById(R.id.date)
    private val weatherIconView: ImageView = itemView.findViewById(R.id.weather_icon)
    private val temperatureView: TextView = itemView.findViewById(R.id.weather_temperature)
    private val batteryView: TextView = itemView.findViewById(R.id.battery_text)
    private val weatherButton: View = itemView.findViewById(R.id.weather_button)

    init {
        host.addTouchTarget(this, clockView)
        host.addTouchTarget(this, dateView)
        host.addTouchTarget(this, weatherButton)
        host.addClickTarget(this, clockView)
        host.addClickTarget(this, dateView)
        host.addClickTarget(this, weatherButton)

        applySettings()

        updateWeather()

        // Reports where the touch was released, in screen coordinates.
        itemView.setOnTouchListener { view: View, motionEvent: MotionEvent ->
            if (motionEvent.action == MotionEvent.ACTION_UP) {
                // Screen position of the view plus the pointer offset within it. For example, a
                // view at (100,200) touched at (15.7,30.2) gives (115,230), because toInt
                // truncates.
                val loc = intArrayOf(0, 0)
                view.getLocationOnScreen(loc)
                val index = motionEvent.actionIndex
                loc[0] += motionEvent.getX(index).toInt()
                loc[1] += motionEvent.getY(index).toInt()
                context.touchController.handleTouch(40, Point(loc[0], loc[1]))
            }
            // Returning false leaves the event unconsumed, so the view's other touch handling
            // still runs.
            false
        }
    }

    /** Shows the clock and the date as the settings say now. */
    fun applySettings() {
        clockView.visibility = if (showClock) View.VISIBLE else View.GONE
        dateView.visibility = if (controller.preferences.getBoolean("dralalio.launcher.key.SHOW_CALENDAR", true)) View.VISIBLE else View.GONE
    }

    fun updateWeather() {
        val atAGlance = controller.atAGlanceController.atAGlanceInfo

        // Relies on the info object's equals to skip work when nothing changed.
        if (lastWeather == atAGlance) return

        val lastWeather = this.lastWeather
        val lastWeatherInfo = lastWeather?.weather
        val weatherInfo = atAGlance.weather

        // The temperature is hidden when the weather text is null or empty.
        if (lastWeatherInfo != weatherInfo) {
            if (!weatherInfo?.text.isNullOrEmpty()) {
                temperatureView.visibility = View.VISIBLE
                temperatureView.text = weatherInfo?.text
            } else {
                temperatureView.visibility = View.GONE
            }

            // The button and icon are shown whenever weather info exists, even if its text is
            // empty.
            weatherButton.visibility = if (weatherInfo != null) View.VISIBLE else View.GONE
            weatherIconView.visibility = weatherButton.visibility
            weatherIconView.findViewById<AppCompatImageView>(R.id.weather_icon).setImageDrawable(weatherInfo?.getIcon(itemView.context))
        }

        val lastBattery = lastWeather?.battery
        val battery = atAGlance.battery

        // Battery text is updated only when the battery part differs from the last info shown.
        if (lastBattery != battery) {
            if (!battery?.text.isNullOrEmpty()) {
                batteryView.visibility = View.VISIBLE
                batteryView.text = battery?.text
            } else {
                batteryView.visibility = View.GONE
            }
        }

        // Stored after both comparisons, so the next call diffs against this info.
        this.lastWeather = atAGlance
    }

    override fun toString(): String {
        return "DgvlzxaLevE4U1sIb5RB{" +
                super.toString() +
                '}'
    }

    override fun isDraggable(): Boolean {
        return true
    }
}
