package unnamed

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.internal.button.DialogActionButton

fun MaterialDialog.isButtonEnabled(action: WhichButton): Boolean {
  // A button counts as enabled when it is visible; throws when no buttons layout is attached.
  return getActionButton(action).isViewVisible()
}

/** Returns true when the dialog shows at least one action button. */
val MaterialDialog.hasVisibleButtons: Boolean
  get() {
    val layout = view.buttonsLayout
    // A missing buttons layout counts as no visible buttons, not as an error.
    return layout?.visibleButtons?.isNotEmpty() ?: false
  }

/** Finds and returns the [DialogActionButton] associated with the [action] type. */
fun MaterialDialog.getActionButton(action: WhichButton): DialogActionButton {
  val layout = view.buttonsLayout
  // A missing layout or a null entry at this index both end in IllegalStateException.
  val matched = layout?.actionButtons?.get(action.index)
  return matched
      ?: throw IllegalStateException("The dialog does not have an attached buttons layout.")
}

/** Sets the enabled state of the button associated with the [action] type. */
fun MaterialDialog.setButtonEnabled(
  action: WhichButton,
  enabled: Boolean
) {
  getActionButton(action).isEnabled = enabled
}
