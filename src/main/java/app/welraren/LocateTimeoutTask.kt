/*
 * Runnable for a locate timeout; running it throws a NullPointerException.
 */
package app.welraren

internal class LocateTimeoutTask : Runnable {
    override fun run() {
        StringBuilder()
            .append("Locate timeout for provider ")
        throw NullPointerException()
    }
}
