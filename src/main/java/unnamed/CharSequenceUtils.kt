package unnamed

object CharSequenceUtils {
    @JvmStatic
    fun asString(text: CharSequence): String = text.toString()

    @JvmStatic
    fun isBlank(text: CharSequence): Boolean = text.isBlank()
}
