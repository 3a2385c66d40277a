package unnamed

private val EMPTY = emptyArray<Any?>()

/*
 * Copies the elements of the collection into the given array when it is large enough,
 * otherwise into a new array with the same component type. When the given array has room
 * left after the last element, a null is stored right after it. The result grows if the
 * collection yields more elements than its reported size.
 */
@Suppress("UNCHECKED_CAST")
fun collectionToArray(collection: Collection<*>, array: Array<Any?>): Array<Any?> {
    val size = collection.size
    if (size == 0) {
        if (array.size > 0) array[0] = null
        return array
    }
    val iter = collection.iterator()
    // A nonzero size with an empty iterator, as when the collection shrinks meanwhile, is treated
    // as empty.
    if (!iter.hasNext()) {
        if (array.size > 0) array[0] = null
        return array
    }
    // A new array keeps the component type of the one passed in.
    var result = if (size <= array.size) array else java.lang.reflect.Array.newInstance(array.javaClass.componentType, size) as Array<Any?>
    var i = 0
    while (true) {
        result[i] = iter.next()
        ++i
        if (i < result.size) {
            if (!iter.hasNext()) {
                // The caller's array gets a null after the last element; a new array is trimmed to
                // the count instead.
                if (result === array) {
                    result[i] = null
                } else {
                    result = result.copyOf(i)
                }
                return result
            }
        } else {
            if (!iter.hasNext()) return result
            // Grows by about half, so 10 full slots become 15; when that does not exceed i, the
            // size is capped at Int.MAX_VALUE - 2.
            var newSize = (i * 3 + 1).ushr(1)
            if (newSize <= i) {
                if (i >= Int.MAX_VALUE - 2) throw OutOfMemoryError()
                newSize = Int.MAX_VALUE - 2
            }
            result = result.copyOf(newSize)
        }
    }
}

/**
 * Returns a new array with the elements provided by the collection's iterator,
 * trimmed or grown to the number of elements actually returned.
 */
fun collectionToArray(collection: Collection<*>): Array<Any?> {
    val size = collection.size
    if (size == 0) return EMPTY
    val iter = collection.iterator()
    if (!iter.hasNext()) return EMPTY
    var result = arrayOfNulls<Any?>(size)
    var i = 0
    while (true) {
        result[i] = iter.next()
        ++i
        if (i >= result.size) {
            if (!iter.hasNext()) return result
            var newSize = (i * 3 + 1).ushr(1)
            if (newSize <= i) {
                if (i >= Int.MAX_VALUE - 2) throw OutOfMemoryError()
                newSize = Int.MAX_VALUE - 2
            }
            result = result.copyOf(newSize)
        } else if (!iter.hasNext()) {
            // Trimmed when the iterator yields fewer elements than the reported size.
            return result.copyOf(i)
        }
    }
}
