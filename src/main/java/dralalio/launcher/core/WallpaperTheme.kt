/*
 * Holds fixed theme values and a Colors LiveData seeded from the app's colour resources, and wraps
 * WallpaperManager: offsets and tap forwarding need the home window's token, the chooser an
 * activity.
 */
package dralalio.launcher.core

import android.app.Activity
import android.app.WallpaperManager
import android.content.Intent
import android.graphics.Point
import android.os.IBinder
import androidx.core.content.ContextCompat
import androidx.lifecycle.MutableLiveData
import dralalio.launcher.R

/**
 * The theme and colours the home screen draws over the wallpaper, and the calls it makes to the
 * wallpaper.
 */
class WallpaperTheme(private val launcher: LauncherContext) {

    class Colors(val backgroundColor: Int, val foregroundColor: Int, val accentColor: Int)

    private val wallpapers = WallpaperManager.getInstance(launcher.appContext)

    val themeRes: Int = R.style.Theme_Launcher

    val colors = MutableLiveData<Colors>(with(launcher.appContext) {
        Colors(ContextCompat.getColor(this, R.color.primary), ContextCompat.getColor(this, R.color.on_background_dark),
                ContextCompat.getColor(this, R.color.accent))
    })

    /** The wallpaper stays centred behind the home window. */
    fun attachWindow(token: IBinder) {
        // Offsets of 0.5 on both axes put the wallpaper's middle behind the window, so a wider
        // wallpaper does not scroll.
        wallpapers.setWallpaperOffsets(token, 0.5f, 0.5f)
    }

    fun showPicker(activity: Activity) {
        activity.startActivity(Intent.createChooser(Intent(Intent.ACTION_SET_WALLPAPER), null))
    }

    fun sendTap(token: IBinder, point: Point) {
        // Forwards the tap at the point's coordinates with z 0 and no extras, letting a live
        // wallpaper react to it.
        wallpapers.sendWallpaperCommand(token, WallpaperManager.COMMAND_TAP, point.x, point.y, 0, null)
    }
}
