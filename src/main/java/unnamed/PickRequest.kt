package unnamed

import android.content.Intent
import android.net.Uri

/**
 * What to pick (the intent started for a result) and what to do with the picked item.
 */
class PickRequest(val intent: Intent, val onPicked: (Uri) -> Unit)
