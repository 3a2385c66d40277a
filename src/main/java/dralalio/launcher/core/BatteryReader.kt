/*
 * Registers a receiver for the sticky battery broadcast and turns each broadcast intent into a
 * BatteryInfo with a percentage, a charging flag and a localized label. Callers register first,
 * pass each received intent, or the one register returns, to read, and unregister the same
 * receiver when done.
 */
package dralalio.launcher.core

import android.content.BroadcastReceiver
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import android.os.Handler
import dralalio.launcher.R
import unnamed.BatteryWidget

/**
 * Reads the battery level and charging state from the system's battery broadcast.
 */
class BatteryReader(private val launcher: LauncherContext) {

    /**
     * Delivers each battery broadcast to the receiver on the scheduler's thread; returns the last
     * one sent, or null if there was none yet.
     */
    fun register(receiver: BroadcastReceiver, scheduler: Handler): Intent? =
            launcher.context.registerReceiver(receiver, IntentFilter(Intent.ACTION_BATTERY_CHANGED), null, scheduler)

    fun unregister(receiver: BroadcastReceiver) {
        launcher.context.unregisterReceiver(receiver)
    }

    fun read(intent: Intent): BatteryWidget.BatteryInfo? {
        val level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
        // A missing level means no battery data, so no info is built.
        if (level < 0) return null
        // Scales the raw level to percent with integer division, e.g. level 37 of scale 50 gives
        // 74; a missing scale counts as 100.
        val percent = level * 100 / intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100)
        val status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN)
        val charging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL
        val text = launcher.context.getString(if (charging) R.string.battery_charging else R.string.battery_level, percent)
        return BatteryWidget.BatteryInfo(percent, charging, text)
    }
}
