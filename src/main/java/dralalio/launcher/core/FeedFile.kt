/*
 * LauncherContext implements it, with prefs backed by the single LauncherPreferences file and
 * appInfo read once on first use.
 */
package dralalio.launcher.core

import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageInfo

/**
 * What a feed and the system state tracker read from the launcher: its context, its preferences
 * file and the app's own package info.
 */
interface FeedFile {
    val context: Context
    val prefs: SharedPreferences
    val appInfo: PackageInfo
}
