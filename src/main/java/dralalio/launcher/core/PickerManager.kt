/*
 * Holds one pending request between startActivityForResult and the result; a new start replaces an
 * unfinished one, so only the latest request receives its item.
 */
package dralalio.launcher.core

import android.app.Activity
import android.content.Intent
import unnamed.PickRequest

/**
 * Starts a pick (an image, a file) for its result and hands the picked item to the request.
 */
class PickerManager(private val launcher: LauncherContext) {

    private var pending: PickRequest? = null

    fun start(activity: Activity, request: PickRequest) {
        pending = request
        activity.startActivityForResult(request.intent, REQUEST_PICK)
    }

    fun handleActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        if (requestCode != REQUEST_PICK) return false

        // A result with this request code is always claimed, even with nothing pending; a cancel
        // or missing uri clears the request without calling onPicked.
        val request = pending ?: return true
        pending = null
        val uri = data?.data
        if (resultCode == Activity.RESULT_OK && uri != null) {
            request.onPicked(uri)
        }
        return true
    }

    companion object {
        const val REQUEST_PICK = 1202
    }
}
