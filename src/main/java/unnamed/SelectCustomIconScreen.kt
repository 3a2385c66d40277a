/*
 * Shows a collapsed tile listing the custom icon choices for one feed item, and applies the one
 * picked. refresh raises the shared loading flag, then takes icons from the repository or fetches
 * them on the IO dispatcher, stores them and applies them. unregister lowers the flag again.
 * Applying fills the adapter from the first icon's entries, after which the title shows and the
 * picker can open.
 */
package unnamed

import android.graphics.drawable.Drawable
import android.util.LruCache
import dralalio.launcher.R
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.icon.CustomIcon
import dralalio.launcher.icon.IconInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SelectCustomIconScreen(core: LauncherContext, override val iconInfo: IconInfo, private val item: FeedItem) : BaseTile(core, 11, emptyArray()), IconTarget {
  /**
   * Holds up to 100 drawables by resource id.
   */
  private val iconCache = LruCache<Int, Drawable>(100)
  private var iconsLoaded = false
  private var customIcons = emptyList<CustomIcon>()

  override val isCollapsed: Boolean
    get() = true

  /**
   * Only the fetch runs on the IO dispatcher. Storing and applying run after withContext returns
   * to the launching context, so a later refresh finds the icons in the repository without
   * fetching again.
   */
  private fun loadCustomIcons() {
    core.launch {
      val icons = withContext(Dispatchers.IO) {
        iconInfo.fetchCustomIcons()
      }
      core.iconRepository.setIcons(iconInfo, icons)
      applyCustomIcons(icons)
    }
  }

  override fun onItemsChanged(oldItems: List<FeedItem>, newItems: List<FeedItem>, movedItems: List<FeedItem>) {
    // ignore
  }

  override fun onClick(): Boolean {
    return if (super.onClick()) {
      core.screenOpener.open(item, adapter.host)
      true
    } else {
      false
    }
  }

  override fun unregister() {
    super.unregister()
    core.loadingState.isLoading = false
  }

  /**
   * Stays null until applyCustomIcons has filled the list at least once.
   */
  override val title: CharSequence?
    get() = if (iconsLoaded) {
      context.getText(R.string.app_options_edit_icon)
    } else {
      null
    }

  /**
   * Raises the loading flag before either path; unregister lowers it again.
   */
  override fun refresh() {
    super.refresh()
    core.loadingState.isLoading = true
    val icons = core.iconRepository.getIcons(iconInfo)
    if (icons != null) {
      applyCustomIcons(icons)
    } else {
      loadCustomIcons()
    }
  }

  private fun applyCustomIcons(icons: List<CustomIcon>) {
    // Applies only while this screen still hosts the adapter, since the load may finish after
    // another screen took over; a late result then changes nothing. An empty list leaves through the home key.
    if (adapter.host != this) return
    if (icons.isNotEmpty()) {
      customIcons = icons
      // Only the first icon's entries become rows; the size of the whole list serves only as the
      // starting capacity.
      items = ArrayList(icons.size)
      for (entry in icons[0].entries) {
        items.add(CustomIconItem(core, this, entry))
      }
      adapter.items = items
      iconsLoaded = true
      // This screen listens for layout changes only once icons are shown.
      core.layoutChangedListeners.add(this)
    } else {
      Logger.warn(core.lastError)
      core.homeKeyHandler.handleHomeKey(true)
    }
  }

  override fun getIcon(resId: Int): Drawable? {
    return iconCache[resId]
  }

  /**
   * Does nothing before icons have been applied, since the picker is built from customIcons.
   */
  fun openIconPicker() {
    if (customIcons.isEmpty()) {
      return
    }
    val dialog = CustomIconPicker(core, iconInfo, item, customIcons, this)
    core.dialogs.show(dialog, false)
  }

  override fun cacheIcon(resId: Int, icon: Drawable) {
    iconCache.put(resId, icon)
  }

  /**
   * Stores the choice on the item in the model, then calls handleHomeKey to leave the screen.
   */
  override fun setIcon(icon: Drawable) {
    core.model.setIcon(item, icon)
    core.homeKeyHandler.handleHomeKey()
  }

  /**
   * Two screens match when the base class, the icon info and the feed item all agree; hashCode
   * mixes the same three with factor 31.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is SelectCustomIconScreen) return false
    if (!super.equals(other)) return false
    if (iconInfo != other.iconInfo) return false
    if (item != other.item) return false
    return true
  }

  override fun hashCode(): Int {
    var result = super.hashCode()
    result = 31 * result + iconInfo.hashCode()
    result = 31 * result + item.hashCode()
    return result
  }
}
