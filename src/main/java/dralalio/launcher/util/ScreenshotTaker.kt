/*
 * Draws a view into a bitmap in the constructor, on the calling thread. It then writes the bitmap
 * as a PNG on the IO dispatcher inside the launcher's coroutine scope, and shows a toast with the
 * path once the write is done.
 */
package dralalio.launcher.util

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Environment
import android.view.View
import android.widget.Toast
import dralalio.launcher.R
import dralalio.launcher.core.LauncherContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

/**
 * Takes a screenshot of the view at once and saves it as a PNG in the app's pictures folder.
 */
class ScreenshotTaker(launcherContext: LauncherContext, activity: Activity, view: View) {

    /**
     * Falls back to internal files when external storage is unavailable. The millisecond timestamp
     * keeps file names distinct.
     */
    val file: File = File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES) ?: activity.filesDir,
            "screenshot_${System.currentTimeMillis()}.png")

    init {
        // createBitmap rejects a zero width or height, so a view that has not been measured yields
        // a blank 1 by 1 image.
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))

        launcherContext.launch {
            withContext(Dispatchers.IO) {
                file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            }
            Toast.makeText(activity, activity.getString(R.string.screenshot_saved, file.path), Toast.LENGTH_SHORT).show()
        }
    }
}
