package dralalio.launcher.core

/**
 * A popup laid out over the home screen. While one shows, the search does not open.
 */
class LayoutReady(private val launcher: LauncherContext) {

    fun isReady() = launcher.popups.isShowing()

    fun dismiss() {
        launcher.popups.dismiss()
    }
}
