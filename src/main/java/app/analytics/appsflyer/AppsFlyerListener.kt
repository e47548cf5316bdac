/*
 * Receives attribution and conversion callbacks and only logs them under the tag
 * "AppsFlyerAnalytics". Successful data is logged as debug lines built with
 * StringHelpers.newBuilderFromString, and both failure callbacks go through
 * StringHelpers.logWarningMessage, which writes through SafeLog.error.
 */
package app.analytics.appsflyer

import app.core.SafeLog
import app.text.StringHelpers
import com.appsflyer.AppsFlyerConversionListener

class AppsFlyerListener : AppsFlyerConversionListener {
    override fun onAppOpenAttribution(data: MutableMap<String, String>?) {
        // A null map throws NullPointerException here; onConversionDataSuccess returns on null
        // instead.
        val entries = data!!.entries
        SafeLog.debug("AppsFlyerAnalytics", StringHelpers.newBuilderFromString("onAppOpen_attributes: ").append(entries).toString())
    }

    override fun onAttributionFailure(error: String?) {
        StringHelpers.logWarningMessage("error onAttributionFailure :  ", error, "AppsFlyerAnalytics")
    }

    override fun onConversionDataFail(error: String?) {
        StringHelpers.logWarningMessage("error onAttributionFailure :  ", error, "AppsFlyerAnalytics")
    }

    override fun onConversionDataSuccess(data: MutableMap<String, Any>?) {
        // A null map is ignored without logging anything.
        data ?: return
        val entries = data.entries
        SafeLog.debug("AppsFlyerAnalytics", StringHelpers.newBuilderFromString("conversion_attributes:  ").append(entries).toString())
    }
}
