package unnamed

import android.content.Context
import android.view.View
import com.afollestad.materialdialogs.internal.main.DialogLayout

/** The context the dialog's colors and attributes are resolved against. */
val ColorScheme.colors: Context
    get() = windowContext

fun ColorScheme.dialogLayout(): DialogLayout = view

/** Position of this button in the buttons layout's actionButtons. */
fun ButtonKind.index(): Int = index

fun View.isViewVisible(): Boolean = ViewUtils.isVisible(this)
