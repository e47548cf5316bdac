/*
 * Generic sequence of T that fails with NullPointerException whenever iterator() constructs the
 * inner iterator.
 */
package app.iter

class ReadOnlyIterable<T> : Sequence<T> {

    override fun iterator(): Iterator<T> {
        // The iterator is an inner class, so each instance keeps a reference to this sequence, but
        // its construction throws.
        return ReadOnlyIterator()
    }

    inner class ReadOnlyIterator : Iterator<T> {
        // Construction always fails.
        init {
            throw NullPointerException()
        }

        override fun next(): T {
            val exc = NullPointerException()
            throw exc
        }

        override fun hasNext(): Boolean {
            return false
        }
    }
}
