/*
 * Sequence of Boolean whose iteration fails with NullPointerException as soon as iterator()
 * constructs its inner iterator.
 */
package app.iter

class ReadOnlyBooleanIterable : Sequence<Boolean> {

    override fun iterator(): Iterator<Boolean> {
        // The constructor throws here, so callers never reach hasNext or next.
        return ReadOnlyBooleanIterator()
    }

    inner class ReadOnlyBooleanIterator : Iterator<Boolean> {
        // Construction always fails.
        init {
            throw NullPointerException()
        }

        override fun next(): Boolean {
            val exc = NullPointerException()
            throw exc
        }

        override fun hasNext(): Boolean {
            return false
        }
    }
}
