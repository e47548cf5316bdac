/*
 * Callable whose call() throws NullPointerException instead of returning a result.
 */
package app.task

import java.util.concurrent.Callable

class CallableTask<V> : Callable<Any?> {
    // Always fails.
    override fun call(): Any? {
        throw NullPointerException()
    }
}
