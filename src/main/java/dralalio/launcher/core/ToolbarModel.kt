/*
 * LiveData for the toolbar title, search visibility, up arrow and FAB icon; the title starts as
 * the app name, so the toolbar shows by default, and ToolbarVisibility writes it later.
 */
package dralalio.launcher.core

import android.content.res.ColorStateList
import androidx.lifecycle.MutableLiveData
import com.google.android.material.floatingactionbutton.FloatingActionButton
import dralalio.launcher.R
import dralalio.launcher.util.Icon2

/**
 * What the home screen's toolbar and FAB show. A null title hides the toolbar.
 */
class ToolbarModel(private val launcher: LauncherContext) {

    val title = MutableLiveData<CharSequence?>(launcher.appContext.getString(R.string.app_name))
    val searchVisible = MutableLiveData<Boolean>(true)
    val homeAsUp = MutableLiveData<Boolean>(false)
    val fabIcon = MutableLiveData<Icon2?>()

    fun applyColors(fab: FloatingActionButton, accentColor: Int, backgroundColor: Int) {
        // The accent fills the FAB and the background colour tints its icon.
        fab.backgroundTintList = ColorStateList.valueOf(accentColor)
        fab.imageTintList = ColorStateList.valueOf(backgroundColor)
    }
}
