package dralalio.launcher.notification

import android.content.res.ColorStateList
import android.view.View
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup

internal class ChipClickListener(
        private val chip: Chip,
        private val host: ActionChipHost,
        text: CharSequence,
        textSize: Float,
        group: ChipGroup,
        colors: ColorStateList
) : View.OnClickListener {

    // Hands the clicked chip's text to the listener together with the host's entry
    override fun onClick(v: View?) {
        // Reads chip.text at click time, so the chip's current text is sent. Throws if host.entry
        // is null.
        host.viewHolder.listener.onChipClicked(
                host.entry!!,
                chip.text
        )
    }
}
