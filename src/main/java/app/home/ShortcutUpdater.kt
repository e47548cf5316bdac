/*
 * Replaces the dynamic shortcuts with each new list: it removes all of them, then adds the list
 * only when it is non-empty, so an empty list just clears them. A RuntimeException is logged at
 * error level and swallowed.
 */
package app.home

import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import android.util.Log
import androidx.lifecycle.Observer
import app.core.SafeLog

class ShortcutUpdater<T : Any>(val shortcutManager: ShortcutManager) : Observer<T> {
    override fun onChanged(shortcuts: T?) {
        val list = shortcuts as List<ShortcutInfo>?
        try {
            shortcutManager.removeAllDynamicShortcuts()
            // A null list throws NullPointerException after the removal, and the catch below logs
            // it.
            if (list!!.isNotEmpty()) {
                shortcutManager.addDynamicShortcuts(list)
            }
        } catch (e: RuntimeException) {
            SafeLog.log(Log.ERROR, "AppSdk", "Failed to update shortcuts", e)
        }
    }
}
