/*
 * Registers itself as the battery broadcast receiver through BatteryReader and holds the latest
 * BatteryInfo. It asks the controller to publish only when that info changes, and stop unregisters
 * it.
 */
package unnamed

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Handler
import dralalio.launcher.core.BatteryReader

/**
 * The battery part of the at-a-glance tile: follows the system's battery broadcast and publishes
 * the level and charging state through the controller until stopped.
 */
class BatteryWidget(
        private val controller: AtAGlanceController,
        private val reader: BatteryReader,
        scheduler: Handler
) : BroadcastReceiver() {

    /**
     * Data class equality compares level, charging state and text, and the change check in
     * onReceive relies on it.
     */
    data class BatteryInfo(val level: Int, val isCharging: Boolean, val text: CharSequence?)

    var info: BatteryInfo? = null
        private set

    init {
        // The battery broadcast is sticky, so registering hands back the current state at once.
        info = reader.register(this, scheduler)?.let { reader.read(it) }
    }

    override fun onReceive(context: Context, intent: Intent) {
        // The broadcast also comes for voltage or temperature changes; only a new level or
        // charging state is published.
        val current = reader.read(intent)
        if (current != info) {
            info = current
            controller.publishInfo()
        }
    }

    fun stop() {
        reader.unregister(this)
    }
}
