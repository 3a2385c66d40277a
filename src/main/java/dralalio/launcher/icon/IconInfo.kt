/*
 * Loads the drawables an installed package offers as custom icons, grouped into CustomIcon lists.
 * fetchCustomIcons opens the package's resources. It parses the package's drawable list through
 * readIconPack, or falls back to the app's own icon. Equality and hash use only the package name,
 * so an IconInfo can key a map such as IconRepository's cache.
 */
package dralalio.launcher.icon

import android.content.Context
import android.content.res.Resources
import org.xmlpull.v1.XmlPullParser
import unnamed.Logger

/**
 * An installed package whose drawables can serve as custom icons: an icon pack, or an app with its
 * own icon. Infos of the same package are equal.
 */
class IconInfo(private val context: Context, val packageName: String) {

    /**
     * Reads the package's icons. It blocks, so it runs off the main thread. An icon pack lists its
     * drawables by category in res/xml/drawable.xml; any other app offers its own icon. An error is
     * logged and gives no icons.
     */
    fun fetchCustomIcons(): List<CustomIcon> {
        return try {
            val packageManager = context.packageManager
            val resources = packageManager.getResourcesForApplication(packageName)
            // getIdentifier returns 0 when the package has no xml resource named drawable, which
            // selects the single-icon branch.
            val listId = resources.getIdentifier("drawable", "xml", packageName)
            if (listId != 0) {
                readIconPack(resources, listId)
            } else {
                val app = packageManager.getApplicationInfo(packageName, 0)
                // An app without a declared icon yields no groups at all rather than an empty one.
                if (app.icon == 0) emptyList()
                else listOf(CustomIcon(listOf(CustomIcon.Entry(resources, app.icon, packageManager.getApplicationLabel(app)))))
            }
        } catch (e: Exception) {
            Logger.error(e)
            emptyList()
        }
    }

    // Each <category> starts a new group; each <item drawable="name"/> that names a drawable of the
    // package joins the current group.
    private fun readIconPack(resources: Resources, listId: Int): List<CustomIcon> {
        // Seeded with one group, so items listed before any category have a group to join.
        val groups = mutableListOf<MutableList<CustomIcon.Entry>>(ArrayList())
        val parser = resources.getXml(listId)
        try {
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                if (parser.eventType != XmlPullParser.START_TAG) continue
                when (parser.name) {
                    "category" -> groups.add(ArrayList())
                    "item" -> {
                        // An item without a drawable attribute is skipped.
                        val name = parser.getAttributeValue(null, "drawable") ?: continue
                        val id = resources.getIdentifier(name, "drawable", packageName)
                        // Names the package does not define are dropped; a pack listing 300 items
                        // of which 2 are missing gives 298 entries.
                        if (id != 0) groups.last().add(CustomIcon.Entry(resources, id, name))
                    }
                }
            }
        } finally {
            parser.close()
        }
        // Groups that stayed empty are left out, including the seed group when the file opens with
        // a category.
        return groups.filter { it.isNotEmpty() }.map { CustomIcon(it) }
    }

    /**
     * The context plays no part, so infos built from different contexts for one package are equal.
     */
    override fun equals(other: Any?): Boolean = other is IconInfo && other.packageName == packageName

    override fun hashCode(): Int = packageName.hashCode()
}
