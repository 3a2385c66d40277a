/*
 * Every show writes the app name again, so a title changed elsewhere is overwritten.
 */
package dralalio.launcher.core

import dralalio.launcher.R

/**
 * Shows or hides the home toolbar through ToolbarModel.title (null hides it).
 */
class ToolbarVisibility(private val launcher: LauncherContext) {

    fun setVisible(visible: Boolean) {
        launcher.toolbarModel.title.value = if (visible) launcher.appContext.getString(R.string.app_name) else null
    }

    /** The toolbar shows while its search view does. */
    fun updateVisibility() {
        // Only an explicit false hides it; a null searchVisible still shows the toolbar.
        setVisible(launcher.toolbarModel.searchVisible.value != false)
    }

    fun hideOnStop() {
        setVisible(false)
    }
}
