/*
 * Starts send and mail intents. share offers text through a chooser, sendFeedback opens a mail app
 * with a prefilled subject, and both go through start.
 */
package dralalio.launcher.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import dralalio.launcher.R

object MailUtil {

    /**
     * This overload takes subject then text, and it also uses the subject as the chooser title.
     */
    fun share(context: Context, subject: String, text: String) = share(context, text, subject, subject)

    fun share(context: Context, text: String, chooserTitle: String, subject: String) {
        val send = Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, subject)
                .putExtra(Intent.EXTRA_TEXT, text)
        start(context, Intent.createChooser(send, chooserTitle))
    }

    /** Opens a feedback mail in the user's mail app; the user fills in the address. */
    fun sendFeedback(context: Context) {
        start(context, Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
                .putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.feedback_mail_subject)))
    }

    private fun start(context: Context, intent: Intent) {
        // Starting an activity from a context that is not an Activity, such as the application
        // context, needs FLAG_ACTIVITY_NEW_TASK.
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
    }
}
