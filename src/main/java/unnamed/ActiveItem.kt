/*
 * Marks rows that report whether they are currently active.
 */
package unnamed

/**
 * A row that can take part in moves while active.
 */
interface ActiveItem {
    val isActive: Boolean
}
