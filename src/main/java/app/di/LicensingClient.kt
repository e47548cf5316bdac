/*
 * Wraps a Context and declares two interfaces: a provider supplies handlers, and each handler
 * names its actions and runs a requested action, reporting success, an optional result and an
 * optional error to a callback.
 */
package app.di

import android.content.Context

class LicensingClient(val context: Context) {

    interface ActionHandlerProvider {
        fun getHandlers(): List<LicenseActionHandler>
    }

    interface LicenseActionHandler {
        fun getActionNames(): List<String>
        fun requestAction(action: String, data: String, callback: (success: Boolean, result: String?, error: Exception?) -> Unit)
    }

    companion object
}
