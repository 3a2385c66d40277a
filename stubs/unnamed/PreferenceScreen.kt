/*
 * The builder ignores its context, and build always returns a new, empty screen.
 */
package unnamed

import android.content.Context

/*
 * Stand-in for the preference library's PreferenceScreen (de.maxr1998:modernandroidpreferences), of which
 * ScreenHolder builds an empty one. The library is served by Maven (2.2.0) and its classes link with this
 * Kotlin, but its resources do not compile with the build's aapt (layout map_preference.xml uses @id/map_badge
 * before declaring it) and it asks for newer androidx (appcompat 1.3.1, core-ktx 1.7.0, recyclerview 1.2.1,
 * constraintlayout 2.1.1) than the set pinned here. Only the builder that ScreenHolder calls is written.
 */
class PreferenceScreen private constructor() {
    class Builder(context: Context?) {
        fun build() = PreferenceScreen()
    }
}
