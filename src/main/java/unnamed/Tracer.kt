package unnamed

import com.afollestad.materialdialogs.utils.MDUtil

object Tracer {
    /** Checks that [method] got a resource id [a] or a literal value [b]; throws when both are null. */
    fun trace(method: String, b: Any?, a: Int?) = MDUtil.assertOneSet(method, b, a)
}
