/*
 * Delegates every SharedPreferences call to the launcher's private preferences file and listens to
 * it, mirroring three keys into LiveData: the online-search flag, the inverted settings-opened
 * flag and the layout lock. attach seeds all three from storage; after that
 * onSharedPreferenceChanged keeps them current, so writes through this file from anywhere reach
 * the observers.
 */
package dralalio.launcher.core

import android.content.Context
import android.content.SharedPreferences
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import dralalio.launcher.core.DrawerModel.Companion.KEY_LOCK_LAYOUT

/**
 * The launcher's one preferences file, plus the values the home screen observes. Those are
 * published when the home screen attaches and follow later changes of their keys.
 */
class LauncherPreferences(private val launcher: LauncherContext) :
    SharedPreferences by launcher.appContext.getSharedPreferences(NAME, Context.MODE_PRIVATE),
    SharedPreferences.OnSharedPreferenceChangeListener {

    private val onlineSearch = MutableLiveData<Boolean>()

    /** Shown until the settings have been opened once. */
    val settingsHint = MutableLiveData<Boolean>()

    val layoutLocked = MutableLiveData<Boolean>()

    /** Query text reaches the screens only while the home screen is on screen. */
    val isPrimaryActive: Boolean
        get() = launcher.isShowing

    init {
        // Registered once for the object's life; Android holds such listeners weakly, so this
        // object must stay referenced, as LauncherContext's lazy keeps it.
        registerOnSharedPreferenceChangeListener(this)
    }

    fun onlineSearch(): LiveData<Boolean> = onlineSearch

    fun requestSearchFocus(focus: Boolean) {
        // Sets the value directly without writing the preference, so a later change of the stored
        // key overwrites it.
        onlineSearch.value = focus
    }

    /**
     * Publishes the current values; called once the owner's observers are registered.
     */
    fun attach(owner: LifecycleOwner) {
        onlineSearch.value = getBoolean(KEY_HOME_SEARCH, false)
        settingsHint.value = !getBoolean(KEY_SETTINGS_OPENED, false)
        layoutLocked.value = getBoolean(KEY_LOCK_LAYOUT, false)
    }

    override fun onSharedPreferenceChanged(prefs: SharedPreferences, key: String?) {
        when (key) {
            KEY_HOME_SEARCH -> onlineSearch.value = getBoolean(key, false)
            // Inverted: once the settings-opened key turns true, the hint becomes false.
            KEY_SETTINGS_OPENED -> settingsHint.value = !getBoolean(key, false)
            KEY_LOCK_LAYOUT -> layoutLocked.value = getBoolean(key, false)
        }
    }

    companion object {
        const val NAME = "dralalio.launcher.preferences"
        private const val KEY_HOME_SEARCH = "dralalio.launcher.key.HOME_SEARCH"
        private const val KEY_SETTINGS_OPENED = "dralalio.launcher.key.SETTINGS_OPENED"
    }
}
