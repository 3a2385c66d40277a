/*
 * Implements ReadOnlyProperty over ActivityViewFinder. A failed lookup throws and caches nothing,
 * so a later read tries again, while a found view is reused even if setContentView runs again.
 */
package dralalio.launcher.util

import android.view.View
import androidx.annotation.IdRes
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * A view property: the view is looked up on first access, after setContentView, and kept.
 */
class ViewDelegate<T : View>(private val finder: ActivityViewFinder, @IdRes private val id: Int) :
    ReadOnlyProperty<Any?, T> {
    private var view: T? = null

    override fun getValue(thisRef: Any?, property: KProperty<*>): T =
        view ?: finder.find<T>(id).also { view = it }
}
