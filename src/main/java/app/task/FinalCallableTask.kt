/*
 * Callable that throws NullPointerException from call(), so a Future for it from an executor
 * completes exceptionally rather than with a value.
 */
package app.task

import java.util.concurrent.Callable

class FinalCallableTask<V> : Callable<Any?>
{
    // Always fails.
    override fun call(): Any? {
        throw NullPointerException()
    }
}
