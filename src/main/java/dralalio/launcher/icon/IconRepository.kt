/*
 * Caches fetched icon groups in memory per package. getIcons returns null until setIcons has
 * stored a list for an equal IconInfo.
 */
package dralalio.launcher.icon

/**
 * The custom icons fetched per package, kept so that reopening a package's icons skips the fetch.
 */
class IconRepository {

    private val icons = HashMap<IconInfo, List<CustomIcon>>()

    fun getIcons(info: IconInfo): List<CustomIcon>? = icons[info]

    fun setIcons(info: IconInfo, list: List<CustomIcon>) {
        icons[info] = list
    }
}
