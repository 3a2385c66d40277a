/*
 * LiveData holds the latest sections and suppression; attach replays whichever were set,
 * suppression first, and skips values never set.
 */
package dralalio.launcher.core

import androidx.lifecycle.MutableLiveData
import dralalio.launcher.util.BaseItem
import unnamed.HsiListController

/**
 * The sections of the alphabet scrollbar and whether the list ignores them for now.
 */
class ScrollbarModel(private val launcher: LauncherContext) {

    /**
     * Null until a section list is posted.
     */
    val sections = MutableLiveData<List<BaseItem>>()
    val suppressed = MutableLiveData<Boolean>()

    /**
     * Hands the current values to a list controller that was not observing when they were set.
     */
    fun attach(controller: HsiListController) {
        suppressed.value?.let { controller.setSuppressed(it) }
        sections.value?.let { controller.setItems(it) }
    }
}
