/*
 * Splits text on spaces, tabs and newlines and skips the empty pieces left by repeated separators;
 * blank text gives an empty string.
 */
package unnamed

object TextHelper {
    /**
     * The first letters of the first two words, upper-cased: "ada lovelace" gives "AL".
     */
    fun initials(text: CharSequence): String =
            text.split(' ', '\t', '\n').filter { it.isNotEmpty() }.take(2)
                    .joinToString("") { it.substring(0, 1) }.uppercase()
}
