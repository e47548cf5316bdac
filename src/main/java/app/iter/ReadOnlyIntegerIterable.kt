/*
 * Sequence of Int whose iteration fails with NullPointerException when iterator() builds its inner
 * iterator.
 */
package app.iter

class ReadOnlyIntegerIterable : Sequence<Int> {

    override fun iterator(): Iterator<Int> {
        // Throws during construction, so no Int element is ever produced.
        return ReadOnlyIntegerIterator()
    }

    inner class ReadOnlyIntegerIterator : Iterator<Int> {
        // Construction always fails.
        init {
            throw NullPointerException()
        }

        override fun next(): Int {
            val exc = NullPointerException()
            throw exc
        }

        override fun hasNext(): Boolean {
            return false
        }
    }
}
