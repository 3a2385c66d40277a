/*
 * Hosts the launcher's home screen: it inflates the layout, binds the toolbar, search field,
 * floating button and list, and connects them to shared models held by the launcher context. Model
 * LiveData drives the views through the observers set up in observeViewModels. Events going the
 * other way arrive as numbered ids in dispatchEvent or as slash-prefixed search queries handled by
 * handleCommand. System window insets are stored in the layout metrics and applied to the
 * guidelines, list padding, scrim and toolbar height once the first global layout has happened.
 * Callbacks that can fire after teardown check the destroyed flag set in onDestroy.
 */
package dralalio.launcher.ui

import android.annotation.SuppressLint
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Point
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowInsets
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.core.graphics.drawable.DrawableCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import dralalio.launcher.R
import dralalio.launcher.core.LauncherApplication
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.notification.NotificationDialogs
import dralalio.launcher.purchase.ui.PurchaseProActivity
import unnamed.HsiListController
import dralalio.launcher.scrollbar.ScrollbarHandle
import dralalio.launcher.scrollbar.ScrollbarView
import dralalio.launcher.settings.SettingsActivity
import dralalio.launcher.stream.NiagaraStreamActivity
import dralalio.launcher.util.AnimationListenerAdapter
import dralalio.launcher.util.CustomSearchView
import dralalio.launcher.util.DialogUtil
import dralalio.launcher.util.DrawableUtils
import dralalio.launcher.util.Icon2
import dralalio.launcher.util.Interpolators
import dralalio.launcher.util.KeyboardUtils
import dralalio.launcher.util.LayoutMetrics
import dralalio.launcher.util.PermissionUtil
import dralalio.launcher.util.RestartUtil
import dralalio.launcher.util.ScreenshotTaker
import com.google.android.material.floatingactionbutton.FloatingActionButton
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import ninja.sesame.lib.bridge.v1.SesameFrontend
import unnamed.EasterEggPopup
import unnamed.InfoTestItem
import unnamed.LauncherSearchController
import unnamed.Logger
import unnamed.OnboardingFlow
import unnamed.PendingAction
import unnamed.PickRequest
import unnamed.ResizableWidget
import unnamed.ScrollController
import unnamed.SearchCustomIconsScreen
import unnamed.SearchOverlayController
import unnamed.SearchScreen
import unnamed.SelectCustomIconScreen
import unnamed.WeatherStatus
import java.util.Locale

/**
 * Registers itself in onCreate as the root view's insets and global-layout listener, a
 * shared-preference listener and a weather observer. The preference and weather registrations are
 * undone in onDestroy, and the global-layout one after its first call.
 */
class HomeActivity : BaseActivity(),
        ViewTreeObserver.OnGlobalLayoutListener,
        View.OnApplyWindowInsetsListener,
        WeatherStatus.WeatherObserver,
        SharedPreferences.OnSharedPreferenceChangeListener {

    private lateinit var launcher: LauncherContext

    /**
     * Decor view window token, cached by getWindowTokenValue once a non-null value has been read.
     */
    private var windowToken: IBinder? = null

    lateinit var rootView: ViewGroup
    private lateinit var scrollView: ScrollbarView
    private lateinit var scrollbarHandle: ScrollbarHandle
    private lateinit var recyclerView: RecyclerView
    private lateinit var toolbar: Toolbar
    private lateinit var toolbarText: TextView
    private lateinit var searchView: CustomSearchView
    private lateinit var fab: FloatingActionButton

    private lateinit var backIcon: Drawable
    private lateinit var overflowIcon: Drawable

    /**
     * Same object as launcher.layoutMetrics, assigned in onCreate; it stores the latest insets and
     * the sizes derived from them, such as the action bar height.
     */
    private lateinit var windowInsets: LayoutMetrics
    private lateinit var topGuideline: Guideline
    private lateinit var bottomGuideline: Guideline
    private lateinit var scrimBottom: View
    /**
     * Copy of the configuration taken at the end of onCreate and updated on each change, so
     * onConfigurationChanged can diff the new values against the previous ones.
     */
    private lateinit var lastConfiguration: Configuration

    /**
     * True while the toolbar is shown. setToolbarVisible uses it both to skip repeated calls and
     * to decide whether updateClipBounds clips the scroll view.
     */
    private var clipEnabled = false

    /**
     * Read by onNewIntent to tell a home-key press while this window already has focus from one
     * that brings the activity back.
     */
    private var windowFocused: Boolean = false
    /**
     * Set by the first onGlobalLayout; until then onApplyWindowInsets only stores insets without
     * applying them.
     */
    private var layoutReady = false
    /**
     * Set in onDestroy; listeners and animation callbacks that may still fire afterwards return
     * early when it is true.
     */
    private var destroyed = false

    /**
     * Receives the back and home-key commands and this activity's lifecycle calls, and closes
     * search when the search field asks for it.
     */
    private lateinit var presenter: LauncherSearchController

    lateinit var scrollController: ScrollController

    private lateinit var searchController: SearchOverlayController

    /**
     * List controller owned by scrollController; it is fed sections, colors and inset changes.
     */
    private lateinit var screenStack: HsiListController

    var pendingAction: PendingAction? = null

    /**
     * Runs from bindViews after toolbar and searchView are bound, and reads launcher, so onCreate
     * must have set launcher first.
     */
    private fun setupToolbar() {
        setSupportActionBar(toolbar)

        val actionBar = supportActionBar ?: throw RuntimeException()

        // Both icons are wrapped so the wallpaper-color observer can tint them later with
        // DrawableCompat.setTint; a missing resource throws instead of leaving the lateinit field
        // unset.
        backIcon = AppCompatResources.getDrawable(this, R.drawable.ic_arrow_back_white_24dp)?.let {
            DrawableUtils.wrap(it)
        } ?: throw NullPointerException()

        overflowIcon = AppCompatResources.getDrawable(this, R.drawable.ic_more_vert_white_24dp)?.let {
            DrawableUtils.wrap(it)
        } ?: throw NullPointerException()

        actionBar.setHomeAsUpIndicator(backIcon)

        toolbar.overflowIcon = overflowIcon

        // Home/back button
        toolbar.setNavigationOnClickListener {

            if (destroyed) return@setNavigationOnClickListener

            // The navigation button sends the same command as the system back key in
            // onBackPressed.
            presenter.dispatchCommand()
        }

        toolbarText = findViewById(R.id.toolbar_text)

        // Handle focus events; screen states: 1 home, 5 search, 11 select custom icon, 12 search custom icons
        searchView.setOnQueryTextFocusChangeListener { view, hasFocus ->
            if (destroyed) return@setOnQueryTextFocusChangeListener

            // Gaining focus opens the icon picker on screen 11 and refreshes the selection on the
            // home screen; other states ignore it.
            if (hasFocus) {
                if (launcher.screenState.getState() == 11) {
                    (launcher.screenState.getCurrent() as SelectCustomIconScreen).openIconPicker()
                }
                else if (launcher.screenState.getState() == 1) {
                    launcher.screenState.refreshSelection()
                }
            }
            else {
                // Losing focus closes search only on the two search screens, and only when the
                // current screen reports that it should close.
                if (launcher.screenState.getState() == 5) {
                    if ((launcher.screenState.getCurrent() as SearchScreen).shouldCloseOnFocusLoss()) {
                        presenter.closeSearch()
                    }
                }
                else if (launcher.screenState.getState() == 12) {

                    if ((launcher.screenState.getCurrent() as SearchCustomIconsScreen).shouldCloseOnFocusLoss()) {
                        presenter.closeSearch()
                    }
                }
            }
        }

        // Handle text/search changed events
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {

            override fun onQueryTextSubmit(s: String): Boolean {

                // Outside the search screen a submit is not handled here; returning false leaves
                // it to the view's default handling.
                if (launcher.screenState.getState() != 5) {
                    return false
                }

                // Queries starting with '/' are hidden commands
                if (TextUtils.isEmpty(s) || s[0] != '/' || !handleCommand(s.substring(1))) {

                    // Items are cleared unless the query is a handled command: "/demo" runs the
                    // demo and keeps the list, while "demo" or an unknown "/xyz" clears it.
                    launcher.screenState.clearItems()
                }

                return true
            }

            override fun onQueryTextChange(s: String?): Boolean {

                // Query text reaches the current screen only while isPrimaryActive is true; the
                // change is reported as handled either way.
                if (!destroyed && launcher.preferences.isPrimaryActive) {

                    val state = launcher.screenState.getState()
                    // A null query is passed on as an empty string.
                    val text = s ?: ""

                    when (state) {
                        5 -> (launcher.screenState.getCurrent() as SearchScreen).setQuery(text)
                        12 -> (launcher.screenState.getCurrent() as SearchCustomIconsScreen).setQuery(text)
                    }
                }

                return true
            }
        })


        searchView.setOnCloseListener {

            // Returning false lets the search view still run its own close handling after search
            // is closed on screen 5.
            if (!destroyed && launcher.screenState.getState() == 5) {

                presenter.closeSearch()
            }

            false
        }

        // When online search is on, the field is expanded; when it is off, the field is iconified
        // and the title text is shown in its place.
        launcher.preferences.onlineSearch().observe(this, Observer { b ->

            if (destroyed || b == null) return@Observer

            searchView.isIconified = !b

            // The second assignment runs only when the first did not leave isIconified at !b.
            if (searchView.isIconified == b) {
                searchView.isIconified = !b
            }

            toolbarText.visibility = if (searchView.isIconified) View.VISIBLE else View.GONE
        })
    }

    /**
     * Called from onGlobalLayout and, after layout is ready, from onApplyWindowInsets. It moves
     * the guidelines, pads the list, sizes the bottom scrim, stores the display height, then
     * recomputes the toolbar height and the clip bounds.
     */
    private fun computeFavoritesTopPadding() {

        val topPadding = windowInsets.systemTopInset
        val bottomPadding = windowInsets.systemBottomInset

        (topGuideline.layoutParams as ConstraintLayout.LayoutParams).let {

            // Layout params are reassigned only when a guide value changes, so repeated inset
            // callbacks with the same values do not request a new layout through them.
            if (it.guideBegin != topPadding) {
                it.guideBegin = windowInsets.systemTopInset
                topGuideline.layoutParams = it
            }
        }

        (bottomGuideline.layoutParams as ConstraintLayout.LayoutParams).let {

            if (it.guideEnd != bottomPadding) {
                it.guideEnd = windowInsets.systemBottomInset
                bottomGuideline.layoutParams = it
            }
        }

        // The list is padded by the system insets, its top also by the toolbar it scrolls under, and
        // keeps its left and right padding.
        recyclerView.setPadding(recyclerView.paddingLeft, topPadding + launcher.layoutMetrics.getToolbarHeightWithPadding(), recyclerView.paddingRight, bottomPadding)

        rootView.requestLayout()
        rootView.invalidate()

        // Handle the scrim view
        val visible = bottomPadding >= resources.getDimensionPixelSize(R.dimen.min_touch_target_size)

        scrimBottom.visibility = if (visible) View.VISIBLE else View.GONE

        if (visible) {

            val lp = scrimBottom.layoutParams
            lp.height = bottomPadding * 2
            scrimBottom.layoutParams = lp
        }

        // The display height in pixels is read from the default display and stored in the metrics
        // on every pass.
        val dm = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(dm)

        windowInsets.updateHeight(dm.heightPixels)

        updateToolbarHeight()

        updateClipBounds()
    }

    /**
     * Clipping starts at the vertical middle of the toolbar: a toolbar at y 63 with height 168
     * gives a top edge of 63 + 84 = 147, so scroll content above that line is not drawn. A null
     * rect removes clipping while the toolbar is hidden.
     */
    private fun updateClipBounds() {

        val rect: Rect? = if (clipEnabled) {

            val clip = (toolbar.y + toolbar.height / 2f).toInt()
            Rect(0, clip, scrollView.width, scrollView.height)
        }
        else {
            null
        }

        scrollView.setClipBounds(rect)
    }

    /**
     * Each observer is bound to this activity's lifecycle. Observers that check for null skip null
     * values, while the title, search-visibility and fab-icon observers treat null as hidden.
     */
    private fun observeViewModels() {

        launcher.scrollbarModel.run {
            sections.observe(this@HomeActivity, Observer {

                if (it != null) {
                    screenStack.setItems(it)
                }
            })

            suppressed.observe(this@HomeActivity, Observer {

                if (it != null) {
                    screenStack.setSuppressed(it)
                }
            })
        }

        launcher.overlayState.run {

            suppressed.observe(this@HomeActivity, Observer {

                searchController.setSuppressed(it)
            })

            active.observe(this@HomeActivity, Observer {

                searchController.switchState(it)
            })
        }

        launcher.drawerModel.rotationAllowed.observe(this, Observer {

            scrollController.setAllowRotation(it)
        })

        launcher.preferences.run {

            settingsHint.observe(this@HomeActivity, Observer {

                if (it != null) {
                    screenStack.setAllowRotation(it)
                }
            })
        }

        launcher.toolbarModel.run {

            title.observe(this@HomeActivity, Observer {

                // A null title hides the toolbar; any non-null title, even an empty one, shows it
                // with that text.
                val visible = it != null
                if (visible) {
                    toolbarText.text = it
                }

                setToolbarVisible(visible)
            })

            searchVisible.observe(this@HomeActivity, Observer {

                // Null and false both hide the search field.
                searchView.visibility = if (it != true) View.GONE else View.VISIBLE
            })

            homeAsUp.observe(this@HomeActivity, Observer {

                if (it == null) return@Observer

                // The action bar update is skipped while supportActionBar is null.
                with(supportActionBar) {

                    if (this != null) {
                        setDisplayHomeAsUpEnabled(it)
                        setHomeButtonEnabled(it)
                    }
                }
            })

            fabIcon.observe(this@HomeActivity, Observer { ib ->

                val nextIcon = ib?.drawable
                // Read before setImageDrawable replaces it, so hasPrev reflects the icon that was
                // showing.
                val prevIcon = fab.drawable

                val hasPrev = prevIcon != null
                val hasNext = nextIcon != null

                fab.setImageDrawable(nextIcon)

                // Four cases: old and new icon hide and then show again; old only hides; new only
                // shows; neither hides.
                if (hasPrev) {

                    if (hasNext) {

                        // Icon transition: hide, then show again with the new icon
                        fab.hide(object : FloatingActionButton.OnVisibilityChangedListener() {
                            override fun onHidden(button: FloatingActionButton) {

                                // Exceptions in the hide callback are logged rather than thrown,
                                // and the button is shown again only while the activity is alive.
                                try {
                                    if (!destroyed) {
                                        if (isFabVisible()) {
                                            fab.show()
                                        }
                                    }
                                }
                                catch (e: Exception) {
                                    Logger.log(e)
                                }
                            }
                        })
                    }
                    else {
                        // Hide
                        fab.hide()
                    }
                }
                else {
                    if (hasNext) {
                        // Show
                        fab.show()
                    }
                    else {
                        fab.hide()
                    }
                }
            })
        }

        launcher.wallpaperManager.colors.observe(this, Observer {

            // Wallpaper colors tint the toolbar, title, wrapped back and overflow icons, search
            // field, list and button; null colors are ignored.
            if (it != null) {

                Icon2.tintToolbar(it.backgroundColor, toolbar)

                toolbarText.setTextColor(it.foregroundColor)
                DrawableCompat.setTint(backIcon, it.foregroundColor)
                DrawableCompat.setTint(overflowIcon, it.foregroundColor)
                searchView.setColors(it.accentColor, it.foregroundColor)

                screenStack.applyColors(it.backgroundColor, it.foregroundColor)

                launcher.toolbarModel.applyColors(fab, it.accentColor, it.backgroundColor)
            }
        })

        launcher.preferences.run {
            layoutLocked.observe(this@HomeActivity, Observer {

                if (it != null) {
                    scrollController.setLocked(it)
                }
            })
        }

        launcher.preferences.attach(this)
        launcher.popups.attach(this)
    }

    /**
     * Looks up the views, wires the floating button's tap, long-press and fling handling, themes
     * the scrims, and calls setupToolbar last because it needs toolbar and searchView bound.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun bindViews() {

        rootView = findViewById(R.id.root_view)
        scrollView = rootView.findViewById(R.id.scroll_view)
        scrollbarHandle = rootView.findViewById(R.id.scrollbar_handle)

        recyclerView = scrollView.findViewById(R.id.recycler_view)

        fab = rootView.findViewById(R.id.large_fab)

        topGuideline = rootView.findViewById(R.id.guideline_top)
        bottomGuideline = rootView.findViewById(R.id.guideline_bottom)

        toolbar = rootView.findViewById(R.id.toolbar)
        searchView = toolbar.findViewById(R.id.toolbar_search_view)

        val gestures = GestureDetector(this, object : GestureDetector.OnGestureListener {

            // Returns true only for an upward fling whose vertical speed exceeds its horizontal
            // speed: velocityY −2000 with velocityX 500 counts, −500 with 2000 does not. Returning
            // true makes the touch listener consume the release, so the button's click does not
            // fire for that gesture.
            override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
                return velocityY < 0 && -velocityY > Math.abs(velocityX)
                        && !destroyed && launcher.screenState.isDisplayable
            }

            // Returning false here makes the touch listener return false for the press, so the
            // button's own touch handling still runs.
            override fun onDown(e: MotionEvent): Boolean {
                return false
            }

            override fun onShowPress(e: MotionEvent) {

            }

            override fun onSingleTapUp(e: MotionEvent): Boolean {
                return false
            }

            override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
                return false
            }

            override fun onLongPress(e: MotionEvent) {
                // Long presses detected on the button are routed to the screen state.
                launcher.screenState.onFabLongPress()
            }
        })

        gestures.setIsLongpressEnabled(true)

        fab.setOnClickListener {

            if (destroyed) return@setOnClickListener

            launcher.screenState.openSettings()
        }

        // The detector's result decides whether the event reaches the button: false passes it on,
        // true consumes it.
        fab.setOnTouchListener { v, event ->

            gestures.onTouchEvent(event)
        }

        scrimBottom = rootView.findViewById(R.id.scrim_view_bottom)

        // Root view theming
        setupScrim(rootView.findViewById(R.id.scrim_view_top), scrimBottom)

        setupToolbar()
    }

    /**
     * Receives a submitted query without its leading '/' and returns true when a command ran,
     * which also shows a toast. Commands match case-insensitively with all whitespace stripped, so
     * "/Widget Default" matches "widgetdefault".
     */
    @SuppressLint("ApplySharedPref")
    private fun handleCommand(text: String): Boolean {

        val command = text.lowercase(Locale.ROOT).replace("\\s+".toRegex(), "")

        when (command) {
            "ibims1toolbar" -> {

                with(launcher.screenState) {
                    showToolbarDemo()
                    refresh()
                }
            }
            "onboarding" -> {
                OnboardingFlow(launcher, true)
            }
            "infotest" -> {
                launcher.screenState.showInfo(InfoTestItem(launcher))
            }
            "demo" -> {
                launcher.demo.start()
                launcher.screenState.resetToHome()
            }
            "notification", "notifications" -> {
                NotificationDialogs.showStatus(launcher, this)
            }
            "dumpusage", "usagedump" -> {
                DialogUtil.showUsageDump(launcher, this)
            }
            "receipt", "order", "orders", "ordernumber" -> {
                DialogUtil.showOrderIdDialog(launcher, this)
            }
            "widgetdefault" -> {
                launcher.widgetManager.setWidgetStyle(0)
                launcher.screenState.resetToHome()
            }
            "widgetfilled" -> {
                launcher.widgetManager.setWidgetStyle(2)
                launcher.screenState.resetToHome()
            }
            "screenshot" -> {

                // This command toggles: a second run removes the listener view that the first run
                // added. Tapping that view waits 2000 ms on the launcher's coroutine scope before
                // capturing the root view.
                val existingView = rootView.findViewById<View>(R.id.screenshot_listener)

                if (existingView != null) {
                    rootView.removeView(existingView)
                }
                else {

                    val listenerView = layoutInflater.inflate(R.layout.screenshot_listener, rootView, false)
                    rootView.addView(listenerView)

                    listenerView.setOnClickListener {

                        launcher.launch {
                            delay(2000L)
                            ScreenshotTaker(launcher, this@HomeActivity, rootView)
                        }
                    }
                }

                launcher.screenState.resetToHome()
            }
            "legacyweather" -> {
                // This command only sets the flag; it never clears it.
                launcher.sharedPreferences.edit().putBoolean("dralalio.launcher.key.WEATHER_ALLOW_LEGACY", true).apply()
            }
            "swapaglance" -> {
                launcher.screenState.resetToHome()
                launcher.screenState.homeList.swapPosition()
            }
            "bundlecharacters" -> {

                // The toast reports the new state, the opposite of the stored value, which
                // defaults to true. After 2000 ms the inverted value is written with commit, which
                // writes synchronously, before the app restarts.
                val enabled = launcher.sharedPreferences.getBoolean("dralalio.launcher.key.GROUP_SIMILAR_LETTERS", true)

                Toast.makeText(this, "Character bundling ${if (enabled) "disabled" else "enabled"}", Toast.LENGTH_SHORT).show()

                Handler().postDelayed({
                    launcher.sharedPreferences.edit().putBoolean("dralalio.launcher.key.GROUP_SIMILAR_LETTERS", !enabled).commit()
                    RestartUtil.restart(this)
                }, 2000L)
            }
            "pro" -> {
                openPurchase()
            }
            "clearlocation" -> {
                launcher.weather.locationProvider?.clearLocation()
            }
            "2019" -> {

                // Without available current weather the command counts as unhandled: no toast is
                // shown and the search items are cleared.
                if (!launcher.weatherStatus.current.isAvailable) {
                    return false
                }

                launcher.screenState.resetToHome()

                launcher.popups.show(EasterEggPopup(launcher))
            }
            else -> {

                // Other commands are dot-separated. "resize.4.3" splits into three parts, passes 4
                // to the layout metrics override and 3 to the primary widget, reloads that widget
                // asynchronously and returns home. A different part count, a non-number or an
                // unknown first part returns false.
                val args = command.split('.')

                when (args[0]) {
                    "resize" -> {
                        if (args.size != 3) return false

                        val row = args[1].toIntOrNull() ?: return false
                        val col = args[2].toIntOrNull() ?: return false

                        launcher.layoutMetrics.setSizeOverride(row)
                        launcher.layoutMetrics.notifyChanged()
                        (launcher.widgetHost.primarySlot.widget as? ResizableWidget)?.let {
                            it.setSizeOverride(col)
                            launcher.launch { it.reload() }
                        }

                        launcher.screenState.resetToHome()
                    }
                    else -> {
                        return false
                    }
                }

            }
        }

        Toast.makeText(this, "\uD83D\uDCA1", Toast.LENGTH_SHORT).show()

        return true
    }

    /**
     * Toolbar height is the action bar height minus the vertical toolbar margin, for example 168 −
     * 24 = 144 px. The clip bounds are recomputed because they depend on that height.
     */
    private fun updateToolbarHeight() {

        toolbar.layoutParams = (toolbar.layoutParams as ConstraintLayout.LayoutParams).apply {

            height = windowInsets.actionBarHeight - windowInsets.getToolbarMarginVertical()
        }

        updateClipBounds()
    }

    private fun openPurchase() {
        PurchaseProActivity.start(launcher, this)
    }

    /**
     * The status bar is hidden only when the preference is on and current weather is available;
     * with the preference on but no weather, it stays shown. Runs from onCreate, on that
     * preference changing and on each weather change.
     */
    private fun updateStatusBar() {

        val hideStatusBar = launcher.sharedPreferences.getBoolean("dralalio.launcher.key.HIDE_STATUS_BAR", false)

        var hide = false

        if (hideStatusBar) {
            val weatherLoaded = launcher.weatherStatus.current.isAvailable

            if (weatherLoaded) {
                hide = true
            }
        }

        setStatusBarHidden(hide)
    }

    /**
     * Results go to the widget manager, then the picker manager, then permission handling; the
     * first handler that returns true stops the chain.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (destroyed) return
        if (launcher.widgetManager.handleActivityResult(this, requestCode, resultCode, data)) return
        if (launcher.pickerManager.handleActivityResult(this, requestCode, resultCode, data)) return
        PermissionUtil.onActivityResult(launcher, this, requestCode, resultCode, data)
    }

    override fun onApplyWindowInsets(view: View, insets: WindowInsets): WindowInsets {

        if (!destroyed) {

            // Insets are recomputed only when setWindowInsets returns true, and only after the first
            // global layout. Insets that arrive earlier are stored and first applied from
            // onGlobalLayout.
            if (windowInsets.setWindowInsets(insets)) {

                if (layoutReady) {
                    computeFavoritesTopPadding()
                }
            }
        }

        // Insets are returned unconsumed, so child views still receive them.
        return insets
    }

    override fun onBackPressed() {
        presenter.dispatchCommand()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {

        // A difference in density or screen size restarts the app; other differences are only
        // recorded.
        if ((newConfig.diff(lastConfiguration) and (ActivityInfo.CONFIG_DENSITY or ActivityInfo.CONFIG_SCREEN_SIZE)) != 0) {
            RestartUtil.restart(this)
        }

        // lastConfiguration is updated even when a restart has been started.
        lastConfiguration.setTo(newConfig)

        super.onConfigurationChanged(newConfig)
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        launcher = LauncherApplication.get(this)

        super.onCreate(savedInstanceState)

        Icon2.setResources(resources)

        setAllowRotation(resources.getBoolean(R.bool.allow_rotation))

        val theme = launcher.wallpaperManager.themeRes
        // The theme is set before setContentView so the inflated views use it.
        setTheme(theme)

        setContentView(R.layout.activity_home)

        launcher.drawerModel.setActive(true)

        windowInsets = launcher.layoutMetrics
        presenter = launcher.searchPresenter

        bindViews()

        // Controllers are built after bindViews because they take the bound views; the insets
        // listener added next is removed in onDestroy.
        scrollController = ScrollController(launcher, recyclerView, scrollView, scrollbarHandle)
        screenStack = scrollController.listController
        searchController = SearchOverlayController(launcher, rootView)

        windowInsets.addListener(screenStack, false)

        rootView.setOnApplyWindowInsetsListener(this)
        rootView.viewTreeObserver.addOnGlobalLayoutListener(this)

        observeViewModels()

        launcher.sharedPreferences.registerOnSharedPreferenceChangeListener(this)

        launcher.weatherStatus.addObserver(this, false)

        updateStatusBar()

        presenter.onCreate()

        // Misc
        lastConfiguration = Configuration(resources.configuration)
    }

    override fun onDestroy() {
        super.onDestroy()

        // destroyed is set before the controllers are released, so callbacks arriving from here on
        // return early.
        destroyed = true
        scrollController.release()
        searchController.release()

        launcher.sharedPreferences.unregisterOnSharedPreferenceChangeListener(this)

        launcher.weatherStatus.removeObserver(this)
        windowInsets.removeListener(screenStack)

        presenter.onDestroy()
    }

    /**
     * The listener removes itself first, so this body runs once. layoutReady is set even when
     * destroyed. Stored insets are then applied, and the window token, which the attached decor
     * view can now supply, goes to the wallpaper manager.
     */
    override fun onGlobalLayout() {

        rootView.viewTreeObserver.removeOnGlobalLayoutListener(this)

        layoutReady = true

        if (destroyed) return

        computeFavoritesTopPadding()

        getWindowTokenValue()?.let {
            launcher.wallpaperManager.attachWindow(it)
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)

        if (Intent.ACTION_MAIN == intent.action) {

            // closeSearch is true only when the window had focus and the intent lacks
            // FLAG_ACTIVITY_BROUGHT_TO_FRONT, so home was pressed while this screen was already in
            // front.
            val closeSearch = windowFocused && intent.flags and Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT == 0

            presenter.handleHomeKey(this, closeSearch)
        }
    }

    override fun onPause() {
        // The keyboard is hidden before super.onPause.
        KeyboardUtils.hideKeyboard(launcher.appContext, null)

        super.onPause()
        presenter.onPause()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        PermissionUtil.onRequestPermissionsResult(this, launcher, requestCode, grantResults)
    }

    override fun onResume() {
        super.onResume()

        launcher.screenState.onResume()
        presenter.onResume()
    }

    override fun onUserInteraction() {
        super.onUserInteraction()
        presenter.onUserInteraction(this)
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {

        if (key == "dralalio.launcher.key.HIDE_STATUS_BAR") {

            updateStatusBar()
        }
    }

    override fun onStart() {
        super.onStart()

        presenter.onStart(this)
        // Widget updates are listened for only between onStart and onStop.
        launcher.widgetHost.startListening()

        // On the first start the token can still be null; onGlobalLayout attaches it then.
        getWindowTokenValue()?.let {
            launcher.wallpaperManager.attachWindow(it)
        }
    }

    override fun onStop() {
        super.onStop()

        presenter.onStop()
        launcher.widgetHost.stopListening()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)

        windowFocused = hasFocus
    }

    /**
     * The first open clears the settings hint and stores a flag so that later opens skip this
     * step. Every open logs an event and slides settings in from the bottom.
     */
    fun openSettings() {

        if (!launcher.sharedPreferences.getBoolean("dralalio.launcher.key.SETTINGS_OPENED", false)) {

            launcher.preferences.settingsHint.setValue(false)
            launcher.sharedPreferences.edit().putBoolean("dralalio.launcher.key.SETTINGS_OPENED", true).apply()
        }

        launcher.analytics.logEvent("hsi_open_settings")
        startActivity(Intent(this, SettingsActivity::class.java))
        overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top)
    }

    /**
     * Returns the cached token, or reads it from the decor view when one exists. A null read is
     * not cached, so the next call tries again.
     */
    fun getWindowTokenValue(): IBinder? {

        if (windowToken != null) {
            return windowToken
        }

        window.peekDecorView()?.let {

            windowToken = it.windowToken
        }

        return windowToken
    }

    // The FAB shows again after an icon change only while the toolbar model still has an icon.
    private fun isFabVisible() = launcher.toolbarModel.fabIcon.value?.drawable != null

    private fun setAllowRotation(enabled: Boolean) {

        // Unspecified lets the system choose the orientation; nosensor keeps it independent of the
        // device sensor.
        if (enabled) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        }
        else {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_NOSENSOR
        }
    }

    private fun setToolbarVisible(visible: Boolean) {

        // Calls with the current state return at once.
        if (clipEnabled == visible) return

        // Track the toolbar visibility
        clipEnabled = visible

        // Set bounds during transition
        updateClipBounds()

        if (visible) {
            // The start offset −toolbar.bottom places the toolbar just above its parent's top:
            // with bottom 231, it starts 231 px up and slides down over 300 ms. Visibility is set
            // immediately, and on the search screen the end of the slide requests search focus.
            val animation = TranslateAnimation(0f, 0f, -toolbar.bottom.toFloat(), 0f)

            with(animation) {

                duration = 300
                interpolator = Interpolators.enterInterpolator()
                setAnimationListener(object : AnimationListenerAdapter() {
                    override fun onAnimationEnd(animation: Animation) {

                        if (launcher.screenState.getState() == 5) {
                            launcher.preferences.requestSearchFocus(true)
                        }
                    }
                })
            }

            toolbar.startAnimation(animation)
            toolbar.visibility = View.VISIBLE
        }
        else {

            // Hiding closes the options menu. Only a visible toolbar is animated: it slides up for
            // 250 ms and turns INVISIBLE, keeping its layout space, when the slide ends.
            closeOptionsMenu()

            if (toolbar.visibility == View.VISIBLE) {
                val animation = TranslateAnimation(0f, 0f, 0f, -toolbar.bottom.toFloat())
                animation.duration = 250
                animation.interpolator = Interpolators.exitInterpolator()
                animation.setAnimationListener(object : AnimationListenerAdapter() {
                    override fun onAnimationEnd(animation: Animation) {

                        if (destroyed) return

                        toolbar.visibility = View.INVISIBLE
                    }
                })

                toolbar.startAnimation(animation)
            }
        }
    }

    override fun onWeatherChanged(state: WeatherStatus.State) {
        // Weather availability is one input of updateStatusBar.
        updateStatusBar()
    }

    override val dispatchId: Int
        get() = 512

    /**
     * Each id triggers one action; ids not listed, such as 4, 5, 11, 12 and 19 to 25, fall into
     * the empty branch. Cases that need a param check its type and return quietly on a mismatch.
     */
    @SuppressLint("SwitchIntDef")
    override fun dispatchEvent(id: Int, param: Any?) {

        when (id) {

            0 -> {
                recyclerView.scrollToPosition(0)
            }
            1 -> {
                if (param is RecyclerView.OnScrollListener) {
                    scrollController.attach(param)
                }
            }
            2 -> {
                openSettings()
            }
            3 -> {
                launcher.drawerModel.showOptions(this)
            }
            6 -> {
                screenStack.collapse()
            }
            7 -> {
                screenStack.expand(false)
            }
            8 -> {
                screenStack.reset()
            }
            9 -> {
                DialogUtil.showNoFavoritesDialog(launcher, this)
            }
            10 -> {
                DialogUtil.showTooManyFavoritesDialog(launcher, this)
            }
            13 -> {
                startActivity(Intent(this, WebViewActivity::class.java).putExtra("dralalio.launcher.INTENT_EXTRA_WEB_VIEW_TYPE", 1))
            }
            14 -> {
                startActivity(Intent(this, WebViewActivity::class.java).putExtra("dralalio.launcher.INTENT_EXTRA_WEB_VIEW_TYPE", 2))
            }
            15 -> {
                NotificationDialogs.requestAccess(launcher.notifications, launcher, this)
            }
            16 -> {
                launcher.scrollbarModel.attach(screenStack)
            }
            17 -> {
                launcher.wallpaperManager.showPicker(this)
            }
            18 -> {
                PermissionUtil.requestPermissions(this)
            }
            26 -> {
                NotificationDialogs.showSettings(launcher.notifications, launcher, this)
            }
            27 -> {
                recreate()
            }
            28 -> {
                launcher.widgetManager.configureWidgets(this)
            }
            29 -> {
                // Ids 29 and 30 stop and restore the interception of the list's touch events by
                // its parents.
                recyclerView.requestDisallowInterceptTouchEvent(true)
            }
            30 -> {
                recyclerView.requestDisallowInterceptTouchEvent(false)
            }
            31 -> {
                updateSystemBars(false, false)
            }
            32 -> {
                updateSystemBars(true, false)
            }
            33 -> {
                startActivity(Intent(this, NiagaraStreamActivity::class.java))
                overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top)
            }
            34 -> {
                openPurchase()
            }
            35 -> {
                // The dialog layout and its button ids are set before the dialog is shown.
                SesameFrontend.setIntegrationDialog(launcher.appContext, R.layout.dialog_sesame_confirmation, R.id.button_positive, R.id.button_negative)
                SesameFrontend.showIntegrationDialog(this)
            }
            36 -> {
                NotificationDialogs.showAll(launcher.notifications, launcher, this)
            }
            37 -> {
                ScreenshotTaker(launcher, this, rootView)
            }
            38 -> {
                DialogUtil.showImagePickDialog(this)
            }
            39 -> {
                DialogUtil.showInfoDialog(launcher, this)
            }
            40 -> {

                if (param !is Point) return

                // The tap point is forwarded with the window token; nothing happens while no token
                // is available.
                getWindowTokenValue()?.let {
                    launcher.wallpaperManager.sendTap(it, param)
                }
            }
            41 -> {

                if (param !is CharSequence) return

                searchController.showMessage(param)
            }
            42 -> {
                if (param !is PickRequest) return

                launcher.pickerManager.start(this, param)
            }
            43 -> {

                // Without a location provider the request is dropped.
                val provider = launcher.weather.locationProvider ?: return

                provider.requestLocation(this)
            }
            44 -> {
                launcher.screenState.showRecents()
            }
            else -> {

            }
        }
    }

    companion object
}
