/*
 * Robolectric tests that fix the results of helpers and extensions in package unnamed. They cover
 * array filling, child lookup, null-first comparison, reversal, suppressed exceptions, view
 * visibility, MaterialDialog action buttons, colors, typefaces and a shared empty screen. Each
 * test builds its own views, or dialogs on an activity set up through Robolectric, so no state
 * passes between tests.
 */
package unnamed

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import com.afollestad.materialdialogs.R
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LibraryCopiesTest {

    /**
     * Each call builds and sets up a new Activity, so every dialog starts with no action buttons
     * added.
     */
    private fun dialog() = MaterialDialog(Robolectric.buildActivity(Activity::class.java).setup().get())

    @Test
    fun collectionToArrayTerminatesTheCallersArrayAndGrowsANewOne() {
        val given = arrayOfNulls<Any?>(4)
        given.fill("x")
        // Two items go into a four-slot array. The given array is reused, the slot right after the
        // last item becomes null, and the last slot keeps its old "x".
        val same = collectionToArray(listOf("a", "b"), given)
        assertSame(given, same)
        assertArrayEquals(arrayOf<Any?>("a", "b", null, "x"), same)

        // Three items do not fit in one slot, so a new array of exactly three is expected back.
        val grown = collectionToArray(listOf("a", "b", "c"), arrayOfNulls<Any?>(1))
        assertArrayEquals(arrayOf<Any?>("a", "b", "c"), grown)
    }

    @Test
    fun getChildOrThrowNamesTheIndexAndSize() {
        val group = FrameLayout(RuntimeEnvironment.getApplication())
        val message = try {
            group.getChildOrThrow(2)
            null
        } catch (e: IndexOutOfBoundsException) {
            e.message
        }
        // The message gives the requested index and the child count, here index 2 against an empty
        // group.
        assertEquals("Index: 2, Size: 0", message)
    }

    @Test
    fun comparisonsPutNullsFirstAndSortNaturally() {
        // A null sorts before any value and two nulls compare equal. Non-null values fall back to
        // their natural order, so "b" is after "a".
        assertEquals(0, nullsFirstCompare<String>(null, null))
        assertTrue(nullsFirstCompare(null, "a") < 0)
        assertTrue(nullsFirstCompare("a", null) > 0)
        assertTrue(nullsFirstCompare("b", "a") > 0)
        assertEquals(listOf("a", "b", "c"), listOf("c", "a", "b").sortedWith(naturalOrder()))
    }

    @Test
    fun reverseTurnsTheListAround() {
        val list = mutableListOf(1, 2, 3)
        ListUtils.reverse(list)
        assertEquals(listOf(3, 2, 1), list)
    }

    @Test
    fun addSuppressedAttachesAndRefusesSelfSuppression() {
        val main = IllegalStateException()
        val other = RuntimeException()
        SuppressedThrowableHandler().addSuppressed(main, other)
        // The other throwable becomes main's only suppressed exception.
        assertArrayEquals(arrayOf<Throwable>(other), main.suppressed)
        // Suppressing an exception into itself is expected to throw IllegalArgumentException.
        assertThrows(IllegalArgumentException::class.java) { SuppressedThrowableHandler().addSuppressed(main, main) }
    }

    @Test
    fun blankButtonCountsAsHidden() {
        val app = RuntimeEnvironment.getApplication()
        val button = Button(app).apply { text = " " }
        // A visible button whose text is only a space counts as hidden.
        assertTrue(ViewUtils.isHidden(button))
        button.text = "OK"
        assertTrue(ViewUtils.isVisible(button))
        button.visibility = View.GONE
        // GONE hides the button whatever its text is.
        assertTrue(ViewUtils.isHidden(button))
        // Blank text hides only buttons.
        assertTrue(ViewUtils.isVisible(TextView(app)))
    }

    @Test
    fun actionButtonsAreFoundByKindAndAMissingLayoutThrows() {
        // A positive button given a text is expected to be visible, enabled and labelled with that
        // text.
        val withButtons = dialog().positiveButton(text = "OK")
        assertTrue(withButtons.hasVisibleButtons)
        assertTrue(withButtons.isButtonEnabled(WhichButton.POSITIVE))
        assertEquals("OK", withButtons.getActionButton(WhichButton.POSITIVE).text.toString())
        withButtons.setButtonEnabled(WhichButton.POSITIVE, false)
        assertFalse(withButtons.getActionButton(WhichButton.POSITIVE).isEnabled)

        val none = dialog()
        assertFalse(none.hasVisibleButtons)
        assertFalse(none.isButtonEnabled(WhichButton.POSITIVE))
        // After the buttons layout is removed, hasVisibleButtons still answers false, while
        // getActionButton is expected to throw IllegalStateException.
        none.view.buttonsLayout = null
        assertFalse(none.hasVisibleButtons)
        assertThrows(IllegalStateException::class.java) { none.getActionButton(WhichButton.POSITIVE) }
    }

    @Test
    fun colorsResolveFromResourcesOrFallBack() {
        val dialog = dialog()
        // A color resource id resolves to the color it names.
        assertEquals(Color.BLACK, dialog.resolveColor(android.R.color.black))
        // md_background_color is left unset by the theme.
        assertEquals(0x123456, dialog.resolveColor(attr = R.attr.md_background_color) { 0x123456 })
        // resolveColors uses the fallback for each attribute that does not resolve, giving one 7
        // here.
        assertArrayEquals(intArrayOf(7), dialog.resolveColors(intArrayOf(R.attr.md_background_color)) { 7 })
        // withAlpha sets the alpha byte: 255 × 0.5 = 127.5 becomes 0x7F, and the RGB bytes 102030
        // stay as they are.
        assertEquals(0x7F102030, withAlpha(0xFF102030.toInt(), 0.5f))
    }

    @Test
    fun loadTypefaceGivesNullOnAFailingFontAndNeedsAnIdOrAttr() {
        val dialog = dialog()
        // A font id of 0 and this style attribute both give null instead of throwing.
        assertNull(loadTypeface(dialog, fontResId = 0))
        assertNull(loadTypeface(dialog, styleAttr = R.attr.md_font_title))
        // With neither a font id nor an attribute, the call is expected to throw
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException::class.java) { loadTypeface(dialog) }
    }

    @Test
    fun emptyScreenIsBuiltOnceAndShared() {
        // Two reads of emptyScreen must give the same instance, so it is not rebuilt on each
        // access.
        assertSame(emptyScreen, emptyScreen)
    }
}
