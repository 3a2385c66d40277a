/*
 * Acts as the launcher's service locator and main-thread coroutine scope: each part receives this
 * object and pulls its collaborators from it through lazy properties. Many getters are aliases
 * returning one instance under several names, such as screenState as tileListener, screenOpener or
 * homeKeyHandler, so state set through one name is seen through all. A part's constructor runs
 * only at its first access, and the free ordering holds while no two constructors read each other
 * during construction. Coroutines launched here run on the main dispatcher.
 */
package dralalio.launcher.core

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageInfo
import android.content.res.Configuration
import android.os.Handler
import android.os.Looper
import dralalio.launcher.icon.IconRepository
import dralalio.launcher.notification.NotificationModel
import dralalio.launcher.stream.StreamApi
import dralalio.launcher.ui.HomeActivity
import dralalio.launcher.util.LayoutMetrics
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.serialization.json.Json
import unnamed.AtAGlanceController
import unnamed.BaseTile
import unnamed.FeedManager
import unnamed.HsiListController
import unnamed.ItemList
import unnamed.LauncherSearchController
import unnamed.LauncherEnvironment
import unnamed.Logger
import unnamed.TileAdapter
import unnamed.WeatherStatus

/**
 * Holds the launcher's parts. Each part is created on first use, so parts may refer to each other
 * in any order.
 */
class LauncherContext(private val app: Application) : CoroutineScope by MainScope(), FeedFile {

    /**
     * What the layout maths read: the context and the launcher's one preferences file.
     */
    class LauncherSettings(val context: Context, val preferences: SharedPreferences) {
        /**
         * Masks uiMode to its night bits before comparing, so other mode bits never affect the
         * answer.
         */
        fun isNightMode(): Boolean =
            context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES
    }

    /**
     * The Application itself, never an activity, so parts may hold it for the whole process.
     */
    val appContext: Context get() = app

    override val context: LauncherEnvironment by lazy { LauncherEnvironment(app, this) }

    /**
     * Read once from the package manager on first access, then reused.
     */
    override val appInfo: PackageInfo by lazy { app.packageManager.getPackageInfo(app.packageName, 0) }

    // One preferences file under three names: a key written under one is read under another.
    val preferences: LauncherPreferences by lazy { LauncherPreferences(this) }
    val sharedPreferences: SharedPreferences get() = preferences
    override val prefs: SharedPreferences get() = preferences

    val settings: LauncherSettings by lazy { LauncherSettings(context, preferences) }
    /**
     * Built from settings, so its first read also creates LauncherSettings and
     * LauncherEnvironment.
     */
    val layoutMetrics: LayoutMetrics by lazy { LayoutMetrics(settings) }
    val layoutChangedListeners: LayoutMetrics get() = layoutMetrics
    /**
     * ignoreUnknownKeys lets models such as Post decode when the backend sends fields they do not
     * declare.
     */
    val json: Json by lazy { Json { ignoreUnknownKeys = true } }
    /**
     * OrderInfo keeps no state; each orderIds read queries the store again.
     */
    val orderInfo: OrderInfo by lazy { OrderInfo() }
    val api: StreamApi by lazy { StreamApi(this) }

    fun theme(): LauncherSettings = settings

    // The home screen: its state, the list controller behind it and the adapter that shows it.
    val screenState: ScreenState by lazy { ScreenState(this) }
    val screen: HomeScreen by lazy { HomeScreen(this) }
    val touchController: TouchController by lazy { TouchController() }
    /**
     * True only while the attached activity is a HomeActivity; any other BaseActivity, or none,
     * gives false.
     */
    val isShowing: Boolean get() = touchController.activity is HomeActivity

    // The controller's first tile reads tileAdapter.state, which stays null until the controller exists.
    private val listControllerLazy = lazy { HsiListController(this).apply { initControllers() } }
    val listController: HsiListController by listControllerLazy
    /**
     * Checks the lazy without creating it, so HomeScreen can ask for the tile before the list
     * exists without building the controller.
     */
    val hasListController: Boolean get() = listControllerLazy.isInitialized()
    val tileAdapter: TileAdapter by lazy { TileAdapter(this) }
    /**
     * Reading it creates the list controller if needed.
     */
    val itemUpdater: ItemList get() = listController.getItemList()
    val tileListener: ScreenState get() = screenState
    val wrapperFactory: ScreenState get() = screenState
    val registry: TileRegistry by lazy { TileRegistry() }
    /**
     * A LinkedHashSet keeps insertion order and ignores a tile added twice.
     */
    val scrollListeners: MutableCollection<BaseTile> = LinkedHashSet()
    val viewState: TileAdapter get() = tileAdapter
    val listener: TileAdapter get() = tileAdapter

    // Custom icon screens
    val screenOpener: ScreenState get() = screenState
    val loadingState: ScreenState get() = screenState
    val homeKeyHandler: ScreenState get() = screenState
    val dialogs: TouchController get() = touchController
    /**
     * Read from Logger on each access, not stored here.
     */
    val lastError: Throwable? get() = Logger.lastError

    // Installed apps, their feeds, usage counts and custom icons
    val model: FeedManager by lazy { FeedManager(this) }
    fun itemController(): FeedManager = model

    // Weather and notifications
    val weather: Weather by lazy { Weather(this) }
    val weatherStatus: WeatherStatus by lazy { WeatherStatus(this) }
    val notifications: NotificationModel by lazy { NotificationModel(this) }

    // Home screen parts: toolbar, overlay, drawer, wallpaper, popups, widgets, pickers, search session
    val scrollbarModel: ScrollbarModel by lazy { ScrollbarModel(this) }
    val overlayState: OverlayState by lazy { OverlayState(this) }
    val drawerModel: DrawerModel by lazy { DrawerModel(this) }
    val toolbarModel: ToolbarModel by lazy { ToolbarModel(this) }
    val wallpaperManager: WallpaperTheme by lazy { WallpaperTheme(this) }
    val popups: Popups by lazy { Popups(this) }
    val demo: DemoMode by lazy { DemoMode(this) }
    val widgetManager: WidgetManager by lazy { WidgetManager(this) }
    val widgetHost: WidgetHost by lazy { WidgetHost(this) }
    val pickerManager: PickerManager by lazy { PickerManager(this) }
    val analytics: Analytics by lazy { Analytics(this) }
    val appComponent: AppComponent by lazy { AppComponent(this) }
    val searchSession: SearchSession by lazy { SearchSession(this) }
    val searchOverlay: SearchOverlay by lazy { SearchOverlay(this) }
    val searchPresenter: LauncherSearchController by lazy { LauncherSearchController(this) }
    private val keyguard by lazy { Keyguard(this) }
    private val toolbarVisibility by lazy { ToolbarVisibility(this) }
    private val searchEvents by lazy { SearchEvents(this) }
    fun keyguard(): Keyguard = keyguard
    fun toolbar(): ToolbarVisibility = toolbarVisibility
    fun searchListener(): SearchEvents = searchEvents
    /**
     * Recomputes toolbar visibility from the search view's state.
     */
    fun onHomeVisible() = toolbar().updateVisibility()

    // At a glance: a new snapshot rebinds the list, so the clock tile shows it.
    val atAGlanceController: AtAGlanceController by lazy {
        AtAGlanceController(this).apply {
            // The listener is added once, when the controller is first created.
            addListener(object : AtAGlanceController.AtAGlanceListener {
                override fun onUpdated() = tileAdapter.refresh()
            })
        }
    }
    val batteryReader: BatteryReader by lazy { BatteryReader(this) }
    /**
     * Posts to the main looper, so battery broadcasts registered with it run on the UI thread.
     */
    val scheduler: Handler by lazy { Handler(Looper.getMainLooper()) }

    // Suggestion cards and custom icons
    val tiles: Collection<BaseTile> get() = registry.tiles
    val componentHolder: ComponentHolder by lazy { ComponentHolder(this) }
    val iconRepository: IconRepository by lazy { IconRepository() }
}
