/*
 * Walks an array by index and throws NoSuchElementException when next is called past the end.
 */
package kotlin.jvm.internal

import java.util.NoSuchElementException

internal class ArrayIterator<T>(
    private val array: Array<T>
) : Iterator<T> {
    private var index: Int = 0

    override fun hasNext(): Boolean {
        return index < array.size
    }

    override fun next(): T {
        return try {
            array[index++]
        } catch (e: ArrayIndexOutOfBoundsException) {
            // The postfix increment has already run, so this step puts index back at array.size.
            index--
            throw NoSuchElementException(e.message)
        }
    }
}
