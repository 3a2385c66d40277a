/*
 * Single-property contract; implementers report their card type as an Int.
 */
package unnamed

/**
 * A card of the home list; its type tells which card it is.
 */
interface HomeHSI {
    val type: Int
}
