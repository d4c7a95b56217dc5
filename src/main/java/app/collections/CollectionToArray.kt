/*
 * Copies a collection's elements into an array, treating size only as a first guess. Each loop
 * fills the array from the iterator, grows it if the iterator yields more elements, and trims it
 * if the iterator ends early. toArray returns an Any? array, or the shared EMPTY_ARRAY when there
 * are no elements. toTypedArray fills the caller's array when it is large enough, and otherwise a
 * new array of the same component type.
 */
package app.collections

@JvmField
val EMPTY_ARRAY = arrayOfNulls<Any>(0)

fun Collection<*>.toArray(): Array<Any?> {
    val thisSize = size
    if (thisSize == 0) return EMPTY_ARRAY

    val it = iterator()
    if (!it.hasNext()) return EMPTY_ARRAY
    var result = arrayOfNulls<Any?>(thisSize)
    var i = 0

    while (true) {
        result[i++] = it.next()
        if (i >= result.size) {
            if (!it.hasNext()) {
                return result
            }
            // grow by about half, capped just below Int.MAX_VALUE
            var newSize = (i * 3 + 1) ushr 1
            if (newSize <= i) {
                if (i >= Int.MAX_VALUE - 2) throw OutOfMemoryError()
                newSize = Int.MAX_VALUE - 2
            }
            result = result.copyOf(newSize)
        } else if (!it.hasNext()) {
            return result.copyOf(i)
        }
    }
}

fun Collection<*>.toTypedArray(array: Array<Any?>?): Array<Any?> {
    // a null destination array is rejected
    if (array == null) throw NullPointerException()
    val thisSize = size
    if (thisSize == 0) {
        if (array.isNotEmpty())
            // The first slot is nulled so the caller can tell that no elements were written.
            array[0] = null
        return array
    }

    val it = iterator()
    if (!it.hasNext()) {
        if (array.isNotEmpty())
            array[0] = null
        return array
    }

    @Suppress("UNCHECKED_CAST")
    var result: Array<Any?> = if (thisSize <= array.size) array else java.lang.reflect.Array.newInstance(
        array.javaClass.componentType,
        thisSize
    ) as Array<Any?>
    var i = 0
    while (true) {
        result[i++] = it.next()
        if (i >= result.size) {
            if (!it.hasNext()) {
                return result
            }
            // grow by about half, capped just below Int.MAX_VALUE
            var newSize = (i * 3 + 1) ushr 1
            if (newSize <= i) {
                if (i >= Int.MAX_VALUE - 2) throw OutOfMemoryError()
                newSize = Int.MAX_VALUE - 2
            }
            result = result.copyOf(newSize)
        } else if (!it.hasNext()) {
            // When the caller's array was filled, the slot after the last element is nulled to
            // mark the end; a newly made array is trimmed to i instead.
            if (result === array) {
                array[i] = null
                return array
            }
            return result.copyOf(i)
        }
    }
}
