/*
 * Drives the home screen's typed slash commands and its numbered touch events through the shared
 * home harness. Each is checked against the result it should leave: a toast, a stored preference,
 * a dialog, a started screen or a change in the list. Commands go through the search view with
 * submit on. An accepted command answers with the bulb toast, while a refused one shows no toast
 * and empties the list. Events go to the touch controller by id. Started screens are read from the
 * shadow activity, whose queue of started intents is consumed in order.
 */
package dralalio.launcher.ui

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProviderInfo
import android.content.ComponentName
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Looper
import android.view.View
import dralalio.launcher.R
import dralalio.launcher.core.WidgetManager
import dralalio.launcher.purchase.ui.PurchaseProActivity
import dralalio.launcher.settings.SettingsActivity
import dralalio.launcher.stream.NiagaraStreamActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import unnamed.PickRequest
import unnamed.ResizableWidget
import unnamed.WeatherStatus
import java.time.Duration

class HomeCommandsTest : HomeHarness() {
    /**
     * The text of the toast that every accepted command shows.
     */
    private val bulb = "\uD83D\uDCA1"
    /**
     * The prefix shared by the preference keys checked here.
     */
    private val key = "dralalio.launcher.key."

    private fun submit(command: String): String? {
        // Toasts are reset first, so a null result means this submission showed none.
        ShadowToast.reset()
        type(command, true)
        return ShadowToast.getTextOfLatestToast()
    }

    private fun send(id: Int, param: Any? = null) = launcher.touchController.handleTouch(id, param).also { settle() }

    /**
     * Takes the next started intent off the queue and gives its component class name, or its
     * action when it names no component.
     */
    private fun started() = shadowOf(activity).nextStartedActivity?.let { it.component?.className ?: it.action }

    @Test
    fun commandsReachTheirResult() {
        val home = rows()
        // The widget, the weather location and the weather state are set first, because
        // "/resize.4.5" and "/clearlocation" act on them.
        val widget = ResizableWidget(launcher, 7)
        launcher.widgetHost.primarySlot.widget = widget
        prefs.edit().putString("${key}WEATHER_LATITUDE", "1").putString("${key}WEATHER_LONGITUDE", "2").apply()
        launcher.weatherStatus.update(WeatherStatus.State(true, 20.0, "clear"))
        // The cases run in order and share state. The two "/screenshot" entries toggle the
        // listener on and then off. "/swapaglance" compares against the rows captured before any
        // command. "/pro" consumes its started intent, so the restart checked at the end is next
        // in the queue.
        val cases = listOf<Pair<String, () -> Boolean>>(
                "/ibims1toolbar" to { activity.findViewById<View>(R.id.toolbar).isShown },
                "/onboarding" to { "Long press" in dialogTexts() },
                "/infotest" to { activity.getString(R.string.info_test_text) in rows() },
                "/demo" to { prefs.getBoolean("${key}DEMO_MODE", false) && state == 1 },
                "/notifications" to { "Notifications" in dialogTexts() },
                "/Order Number" to { "Order ids" in dialogTexts() },
                "/widgetfilled" to { prefs.getInt(WidgetManager.KEY_WIDGET_STYLE, 0) == 2 },
                "/screenshot" to { activity.findViewById<View>(R.id.screenshot_listener) != null },
                "/screenshot" to { activity.findViewById<View>(R.id.screenshot_listener) == null },
                "/legacyweather" to { prefs.getBoolean("${key}WEATHER_ALLOW_LEGACY", false) },
                "/swapaglance" to { rows().indexOf(home[0]) > 0 },
                "/pro" to { started() == PurchaseProActivity::class.java.name },
                "/2019" to { "2019" in dialogTexts() },
                "/clearlocation" to { !prefs.contains("${key}WEATHER_LATITUDE") },
                "/resize.4.5" to { widget.sizeOverride == 5 && state == 1 },
                "/bundlecharacters" to { ShadowToast.showedToast("Character bundling disabled") })
        for ((command, check) in cases) {
            assertEquals(command, bulb, submit(command))
            assertTrue(command, check())
        }
        // After two simulated seconds the bundling command's effects show: the grouping preference
        // is stored off and HomeActivity is started again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertFalse(prefs.getBoolean("${key}GROUP_SIMILAR_LETTERS", true))
        assertEquals(HomeActivity::class.java.name, started())
    }

    @Test
    fun pickedWidgetShowsOnHomeInItsStyle() {
        // Registers a bound widget with id 5 so that the pick result below can name it.
        shadowOf(AppWidgetManager.getInstance(app)).addBoundWidget(5, AppWidgetProviderInfo().apply { provider = ComponentName(app, "W") })
        send(28)
        // Answers the pick that event 28 started with RESULT_OK and widget id 5.
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivity, Activity.RESULT_OK, Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 5))
        settle()
        val shown = { (launcher.widgetHost.primarySlot.widget as ResizableWidget).view!!.takeIf { it.isShown } }
        // Before the style command the view has no color background, which reads as 0.
        assertEquals(0, (shown()!!.background as? ColorDrawable)?.color ?: 0)
        submit("/widgetfilled")
        assertEquals(activity.getColor(R.color.primary), (shown()!!.background as ColorDrawable).color)
    }

    @Test
    fun refusedCommandsClearTheItems() {
        type("alp")
        assertTrue("Alpha Camera" in rows())
        // Each refused query, including "/resize" with a missing or non-numeric size, must show no
        // toast and leave the list empty.
        for (query in listOf("alpha", "/unknown", "/resize.4", "/resize.a.5", "/2019")) {
            assertEquals(query, null, submit(query))
            assertEquals(query, emptyList<String>(), rows())
        }
    }

    @Test
    fun eventsStartTheirScreens() {
        val web = WebViewActivity::class.java.name
        val uri = Uri.parse("content://images/1")
        var picked: Uri? = null
        // Each event id is paired with the class name or action of the screen it must start.
        for ((id, target) in listOf(2 to SettingsActivity::class.java.name, 13 to web, 14 to web, 17 to Intent.ACTION_CHOOSER,
                28 to AppWidgetManager.ACTION_APPWIDGET_PICK, 33 to NiagaraStreamActivity::class.java.name,
                34 to PurchaseProActivity::class.java.name, 42 to Intent.ACTION_GET_CONTENT)) {
            // Every event gets a pick request whose callback stores the returned uri, whether or
            // not the event uses it.
            send(id, PickRequest(Intent(Intent.ACTION_GET_CONTENT)) { picked = it })
            // Peeking leaves the intent queued, so started() takes it on the next line.
            val intent = shadowOf(activity).peekNextStartedActivity()
            assertEquals("$id", target, started())
            // The web-view type extra must be the id minus 12, for example 1 for event 13 and 2
            // for event 14. Because id - 12 is also the default, intents without the extra pass.
            if (id != 2) assertEquals(id - 12, intent.getIntExtra("dralalio.launcher.INTENT_EXTRA_WEB_VIEW_TYPE", id - 12))
            // Only the widget pick and the content pick get a result. It carries the uri and
            // widget id 5, which the checks after the loop read.
            if (id == 28 || id == 42) shadowOf(activity).receiveResult(intent, Activity.RESULT_OK,
                    Intent().setData(uri).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 5))
        }
        assertEquals(5, (launcher.widgetHost.primarySlot.widget as ResizableWidget).appWidgetId)
        assertEquals(uri, picked)
        // Event 2 also records that settings were opened.
        assertTrue(prefs.getBoolean("${key}SETTINGS_OPENED", false))
    }

    @Test
    fun eventsShowTheirDialogs() {
        // Events 15 and 26 both lead to the notification access dialog.
        for ((id, text) in listOf(3 to "Drawer options", 9 to "No favorites yet", 10 to "We recommend at most 8 favorites.",
                15 to "Notification access", 26 to "Notification access", 35 to "Cancel", 36 to "No notifications.",
                38 to "Wallpaper", 39 to "Version 0.1 (280)")) {
            send(id)
            assertTrue("$id ${dialogTexts()}", text in dialogTexts())
            dialog()!!.dismiss()
        }
    }

    @Test
    fun eventsActInPlace() {
        val home = rows()
        // Event 6 empties the list, and event 7 brings back exactly the rows captured before.
        send(6)
        assertEquals(emptyList<String>(), rows())
        send(7)
        assertEquals(home, rows())
        // Event 32 sets the light status-bar flag, and event 31 clears it.
        send(32)
        assertTrue(activity.window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR != 0)
        send(31)
        assertTrue(activity.window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR == 0)
        send(41, "hello")
        assertTrue("hello" in texts(activity.window.decorView))
        send(37)
        // The screenshot toast can take several settle rounds to appear, so up to 40 rounds are
        // run until one shows.
        repeat(40) { if (ShadowToast.shownToastCount() == 0) settle() }
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Screenshot saved to "))
        send(43)
        assertTrue(shadowOf(activity).lastRequestedPermission.requestedPermissions.isNotEmpty())
        // Event 44 switches the screen state to StateTile, and event 8 returns to state 1.
        send(44)
        assertEquals(launcher.screenState.getCurrent()::class.simpleName, "StateTile")
        send(8)
        assertEquals(1, state)
    }

    @Test
    fun dialogButtonsAct() {
        // Opening Alpha Camera twice gives the usage dump below one app with count 2.
        launcher.model.items.first { it.name == "Alpha Camera" }.run { repeat(2) { open(launcher) } }
        submit("/dumpusage")
        val dump = dialogTexts().joinToString()
        // Alpha Camera falls under occasionally and every other item under rarely, so the rarely
        // count is the item total minus 1.
        assertTrue(dump, "often: 0" in dump && "occasionally: 1" in dump && "rarely: ${launcher.model.items.size - 1}" in dump
                && "Alpha Camera (2)" in dump)
        click("Share")
        assertEquals(Intent.ACTION_CHOOSER, started())

        activity.onBackPressed()
        val card = "New: widgets on the home screen. Tap to see how."
        for (button in listOf("Cancel", "Open settings")) {
            // Each round stores an older changelog version code, 100, and sends event 9 to the
            // home list so the card shows. Either button must then store 138 and remove the card.
            prefs.edit().putInt("${key}CHANGELOG_VERSION_CODE", 100).apply()
            launcher.screenState.homeList.dispatchEvent(9)
            settle()
            tap(activity.findViewById(R.id.recycler_view), card)
            click(button)
            assertEquals(138, prefs.getInt("${key}CHANGELOG_VERSION_CODE", 0))
            assertFalse(card in rows())
        }
        // The next queued screen must be settings, as opened by the second button.
        assertEquals(SettingsActivity::class.java.name, started())

        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        for ((button, enabled) in listOf("Enable" to true, "Disable" to false)) {
            tap(settings.window.decorView, "Analytics")
            click(button)
            // The default is the opposite of the expected value, so the check fails unless the
            // button stored the preference.
            assertEquals(enabled, prefs.getBoolean("${key}ANALYTICS_ENABLED", !enabled))
        }
        tap(settings.window.decorView, "Feedback")
        click("Write mail")
        // The feedback dialog's mail button starts a SENDTO intent from the settings screen.
        assertEquals(Intent.ACTION_SENDTO, shadowOf(settings).nextStartedActivity.action)
    }
}
