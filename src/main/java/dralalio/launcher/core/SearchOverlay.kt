/*
 * Holds no view state of its own; it reads and writes OverlayState.active, so a null value counts
 * as hidden.
 */
package dralalio.launcher.core

/**
 * The search overlay's view: visible while the overlay is active.
 */
class SearchOverlay(private val launcher: LauncherContext) {

    fun isVisible() = launcher.overlayState.active.value == true

    fun show() {
        launcher.overlayState.active.value = true
    }

    fun reset() {
        launcher.overlayState.active.value = false
    }
}
