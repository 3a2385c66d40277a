/*
 * Boots the home activity under Robolectric the way the launch intent starts it and optionally
 * submits a search. It then reports what is on screen, both as printed text and as a PNG. Typing
 * happens before the looper idles, and the bitmap is drawn only after idling, so the screenshot
 * matches the printed texts.
 */
package dralalio.launcher

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import dralalio.launcher.ui.HomeActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/**
 * The start command (README): launches the home screen from the manifest's launcher intent, types
 * what -Dtype says into the search field and submits it, prints the visible texts and writes a
 * screenshot to -Dscreenshot (target/screenshots/home.png).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartHome {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        // Falls back to a home intent for this package when the package manager gives no launch
        // intent.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)
                ?: Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).setPackage(app.packageName)
        // setup runs the activity through create, start and resume, and visible attaches the
        // window so views get measured and laid out.
        val activity = Robolectric.buildActivity(HomeActivity::class.java, intent).setup().visible().get()
        // An absent or empty property skips the search.
        System.getProperty("type")?.takeIf { it.isNotEmpty() }?.let {
            println("[start] typed: $it")
            val search = activity.findViewById<SearchView>(R.id.toolbar_search_view)
            // The search view is expanded before setQuery; passing true also submits the query.
            search.isIconified = false
            search.setQuery(it, true)
        }
        // Lets the list lay out its new rows and end their animations before it is drawn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        ShadowToast.getTextOfLatestToast()?.let { println("[start] toast: $it") }

        val root = activity.window.decorView
        println("[start] visible texts:")
        printTexts(root)
        // Sized from the laid-out decor view; GraphicsMode NATIVE makes the draw actually render
        // pixels.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val out = File(System.getProperty("screenshot", "target/screenshots/home.png")).absoluteFile
        // Creates the output directory first, so the screenshot can be written even when the
        // directory does not exist yet.
        out.parentFile.mkdirs()
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("[start] screenshot ${root.width}x${root.height}: $out")
    }

    private fun printTexts(view: View) {
        // Hidden views and their children are skipped, so only what the screen shows gets printed.
        if (!view.isShown) return
        if (view is TextView && view.text.isNotBlank()) println("  ${view.text}")
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
