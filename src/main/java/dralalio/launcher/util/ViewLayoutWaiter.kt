package dralalio.launcher.util

import android.content.Context
import androidx.annotation.DimenRes

object ViewLayoutWaiter {

    fun dimen(context: Context, @DimenRes id: Int): Int = context.resources.getDimensionPixelSize(id)
}
