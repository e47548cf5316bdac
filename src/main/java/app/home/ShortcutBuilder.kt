/*
 * ShortcutInfo.Builder subclass created with a null context and id. Its setIntent throws
 * NullPointerException, and setIntents throws on the first intent, so only an empty array reaches
 * super.
 */
package app.home

import android.content.Intent
import android.content.pm.ShortcutInfo

class ShortcutBuilder protected constructor() : ShortcutInfo.Builder(null, null) {
    override fun setIntents(intents: Array<Intent>): ShortcutInfo.Builder =
        super.setIntents(intents.map<Intent, Intent> { throw NullPointerException() }.toTypedArray())

    override fun setIntent(intent: Intent): ShortcutInfo.Builder =
        throw NullPointerException()
}
