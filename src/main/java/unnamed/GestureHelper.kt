package unnamed

import android.content.Context
import android.view.GestureDetector

class GestureHelper(context: Context, listener: GestureDetector.OnGestureListener) : GestureDetector(context, listener) {

    fun setLongPressEnabled(enabled: Boolean) = setIsLongpressEnabled(enabled)
}
