/*
 * Builds the settings screen in code: a vertical list inside a ScrollView with one switch per
 * entry of SWITCHES, followed by two tappable rows that open the analytics and feedback dialogs.
 * Each switch is bound directly to the launcher's shared preferences. It reads its state once when
 * the screen is created and writes on every toggle, so there is no separate save step.
 */
package dralalio.launcher.settings

import android.os.Bundle
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import dralalio.launcher.R
import dralalio.launcher.core.LauncherApplication
import dralalio.launcher.ui.BaseActivity
import dralalio.launcher.util.DialogUtil
import unnamed.AnalyticsSettings

/**
 * The launcher's settings: a switch for each preference the launcher reads, and the analytics and
 * feedback dialogs.
 */
class SettingsActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.pref_title)

        val launcher = LauncherApplication.get(this)
        val prefs = launcher.sharedPreferences
        val list = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }

        // Each triple is key, title resource and default. The default only decides what an unset
        // key shows, so it has to match the default used wherever that key is read.
        for ((key, title, default) in SWITCHES) {
            list.addView(SwitchCompat(this).apply {
                setText(title)
                isChecked = prefs.getBoolean(key, default)
                // apply() queues the write, so a toggle never blocks the UI thread.
                setOnCheckedChangeListener { _, checked -> prefs.edit().putBoolean(key, checked).apply() }
            })
        }
        // AnalyticsSettings is built on each click, so the dialog gets the stored choice at that
        // moment, not one read in onCreate.
        list.addView(row(R.string.pref_analytics) {
            val settings = AnalyticsSettings(launcher)
            DialogUtil.showAnalyticsDialog(settings, this, settings.isEnabled())
        })
        list.addView(row(R.string.pref_mail) { DialogUtil.showMailDialog(launcher, this) })

        setContentView(ScrollView(this).apply { addView(list) })
    }

    /**
     * The padding resource is used once on the sides and twice vertically: 16 px gives 16 left and
     * right and 32 top and bottom.
     */
    private fun row(title: Int, onClick: () -> Unit) = TextView(this).apply {
        setText(title)
        val padding = resources.getDimensionPixelSize(R.dimen.toolbar_padding_size)
        setPadding(padding, padding * 2, padding, padding * 2)
        setOnClickListener { onClick() }
    }

    companion object {
        private val SWITCHES = listOf(
                Triple("dralalio.launcher.key.HIDE_STATUS_BAR", R.string.pref_hide_status_bar, false),
                Triple("dralalio.launcher.key.HOME_SEARCH", R.string.pref_home_search, false),
                Triple("dralalio.launcher.key.SHOW_CLOCK", R.string.pref_show_clock, true),
                Triple("dralalio.launcher.key.SHOW_CALENDAR", R.string.pref_show_calendar, true),
                Triple("dralalio.launcher.key.WEATHER_ENABLED", R.string.pref_weather, false),
                Triple("dralalio.launcher.key.SHOW_BATTERY", R.string.pref_show_battery, false),
                Triple("dralalio.launcher.key.GROUP_SIMILAR_LETTERS", R.string.pref_group_similar_letters, true))
    }
}
