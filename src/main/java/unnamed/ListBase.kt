/*
 * Open internal class adding no members beyond its ListSupport parent.
 */
package unnamed

internal open class ListBase : ListSupport()
