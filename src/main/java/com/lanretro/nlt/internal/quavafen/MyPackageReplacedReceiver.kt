/*
 * Runs UpgradeChecker when this app's own package has been replaced. Any other broadcast, or a
 * null context, is ignored.
 */
package com.lanretro.nlt.internal.quavafen

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.core.SafeLog

class MyPackageReplacedReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        if (Intent.ACTION_MY_PACKAGE_REPLACED == intent?.action && context != null) {

            SafeLog.info("nlt", "Received ${intent?.action}, do upgrade check.")

            UpgradeChecker(context).upgrade()
        }
    }
}
