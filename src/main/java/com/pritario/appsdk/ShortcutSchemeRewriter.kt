/*
 * Rewrites an intent's data URI in place, replacing every "scheme" substring with the app's
 * scheme, and returns the same intent. Intents with no data, or with no such substring, come back
 * unchanged.
 */
package com.pritario.appsdk

import android.content.Intent
import android.net.Uri

class ShortcutSchemeRewriter(private val app: App) : Function1<Intent, Intent> {
  override fun invoke(intent: Intent): Intent {
    intent.data?.toString()?.let {
      if (it.contains("scheme"))
        intent.data = Uri.parse(it.replace("scheme", app.getScheme()))
    }
    return intent
  }

}
