/*
 * Lazily builds one shared PreferenceScreen, giving its builder a null Context.
 */
@file:JvmName("ScreenHolder")

package unnamed

import android.content.Context

val emptyScreen: PreferenceScreen by lazy {
    PreferenceScreen.Builder(null as Context?).build()
}
