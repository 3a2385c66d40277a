package unnamed

import android.widget.FrameLayout
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LibraryCopiesTest {

    @Test
    fun collectionToArrayTerminatesTheCallersArrayAndGrowsANewOne() {
        val given = arrayOfNulls<Any?>(4)
        given.fill("x")
        val same = collectionToArray(listOf("a", "b"), given)
        assertSame(given, same)
        assertArrayEquals(arrayOf<Any?>("a", "b", null, "x"), same)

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
        assertEquals("Index: 2, Size: 0", message)
    }
}
