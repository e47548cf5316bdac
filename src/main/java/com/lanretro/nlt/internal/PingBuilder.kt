/*
 * Collects ping fields through chained setters. sendPing then adds device, app and license details
 * and hands the map to PingClient. The setters and sendPing share the params map, so setters
 * belong before sendPing. Before sending, known field names are swapped for the short codes in
 * fieldCodes, and other keys pass through unchanged.
 */
package com.lanretro.nlt.internal

import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Resources
import android.os.Build
import android.util.Log
import app.datafile.ProductLicense
import app.ping.PingClient
import com.lanretro.propertymanager.PropertyManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal open class PingBuilder(private val context: Context) {
    companion object {
        /**
         * Keys not listed here, such as module or version, are sent under their own names.
         */
        val fieldCodes = mapOf(
            "action" to "A",
            "result" to "B",
            "errorDetail" to "C",
            "psn" to "D",
            "partnerId" to "E",
            "partnerUnitId" to "F",
            "packageName" to "G",
            "actionDetail" to "H"
        )
    }

    private val enabled: Boolean
    /**
     * Public and mutable, so callers may also add or overwrite fields directly; it persists across
     * sends on the same builder.
     */
    var params = HashMap<String, String>()

    init {
        // toBoolean is true only for "true" ignoring case, so any other value disables pings,
        // while a missing property leaves them enabled.
        enabled = PropertyManager().getProperty("nlt.ping")?.toBoolean() ?: true
    }

    fun setAction(action: String): PingBuilder {
        params["action"] = action
        return this
    }

    /**
     * Empty strings are dropped rather than sent as empty fields.
     */
    fun setActionDetail(actionDetail: String): PingBuilder {
        if (actionDetail.isNotEmpty()) {
            params["actionDetail"] = actionDetail
        }
        return this
    }

    fun setResult(result: String): PingBuilder {
        params["result"] = result
        return this
    }

    fun setErrorDetail(errorDetail: String): PingBuilder {
        if (errorDetail.isNotEmpty()) {
            params["errorDetail"] = errorDetail
        }
        return this
    }

    open fun sendPing() {
        if (!enabled) {
            Log.d("PingBuilder", "Ping is disabled")
            return
        }
        // Launched in GlobalScope on the main dispatcher, so the call returns at once and the send
        // is not tied to any lifecycle.
        GlobalScope.launch(Dispatchers.Main) {
            val list = ProductLicense(context)
            val subscriptionInfo = list.subscription
            val productInfo = list.product
            params["module"] = "24205"
            params["product"] = list.account.name
            params["SKU"] = subscriptionInfo.price
            // Stays empty if the package lookup fails.
            var version = ""
            try {
                version = context.applicationContext.packageManager.getPackageInfo(context.packageName, 0).versionName
            } catch (e: PackageManager.NameNotFoundException) {
                Log.e("PingBuilder", e.message, e)
            }
            params["version"] = version
            params["language"] = Resources.getSystem().configuration.locale.language
            params["platform"] = "Android"
            params["OS"] = Build.VERSION.RELEASE

            params["packageName"] = context.applicationContext.packageName
            // The psn field comes from the subscription description, and the partner fields come
            // from the product id and type.
            params["psn"] = subscriptionInfo.description
            params["partnerId"] = productInfo.id
            params["partnerUnitId"] = productInfo.type
            Log.d("PingBuilder", params.toString())
            // Replace known field names with their short codes
            val pingParams = HashMap(params.entries.associate { (k, v) -> (fieldCodes[k] ?: k) to v })
            pingParams.toString()
            PingClient.create(context).sendPing(pingParams)
        }
    }
}
