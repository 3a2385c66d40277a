/*
 * Holds the card's text, read once from a string resource at construction.
 */
package unnamed

import dralalio.launcher.R
import dralalio.launcher.core.LauncherContext

/**
 * The test info card that "/infotest" shows on the home screen.
 */
class InfoTestItem(private val launcher: LauncherContext) {

    val text: CharSequence = launcher.appContext.getString(R.string.info_test_text)
}
