/*
 * Two scrollbar sections are equal whenever their labels are equal, and hashCode follows the
 * label, so sections work as map and set keys.
 */
package dralalio.launcher.util

/**
 * A section of the alphabet scrollbar, such as "A" or "#".
 */
open class BaseItem(val label: String) : ItemKey {

    override fun equals(other: Any?): Boolean = other is BaseItem && other.label == label

    override fun hashCode(): Int = label.hashCode()

    override fun toString(): String = label
}
