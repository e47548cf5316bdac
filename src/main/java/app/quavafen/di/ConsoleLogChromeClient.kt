/*
 * A WebView chrome client that passes console messages on to the default handling only when
 * logging is enabled. When logging is off, it swallows them.
 */
package app.quavafen.di

import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient

class ConsoleLogChromeClient(private val logEnabled: Boolean) : WebChromeClient() {

    override fun onConsoleMessage(message: String?, lineNumber: Int, sourceID: String?) {
        if (logEnabled) {
            super.onConsoleMessage(message, lineNumber, sourceID)
        }
    }

    override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
        // Returning true marks the message as handled, so the WebView does not log it itself while
        // logging is off.
        return if (logEnabled) {
            super.onConsoleMessage(consoleMessage)
        } else true
    }
}
