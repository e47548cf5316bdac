/*
 * Gathers device, locale, carrier and SIM details into one JSON object and hands it to the
 * JavaScript bridge callback. The country from the activity's welraRenProvider locator is stored
 * on the activity first, so it serves both as the fallback locale country and as CountryName. A
 * JSONException stops filling the object but not the reply: the callback still gets code 0 with
 * whatever fields were already added.
 */
package com.lanretro.nlt.internal.quavafen

import android.content.Context
import android.os.Build
import android.telephony.TelephonyManager
import app.core.SafeLog
import com.lanretro.javascriptbridge.JavaScriptBridge
import org.json.JSONException
import org.json.JSONObject
import java.util.Locale

internal class DeviceInfoTask(
    private val action: QuavaFenActivity.JSDeviceInfoAction,
    private val callback: JavaScriptBridge.ApiCallback
) {
    suspend operator fun invoke() {
        val activity = action.activity
        val locator = activity.welraRenProvider.get()
        activity.lastResultDetail = locator.getCountry()
        val deviceInfo = JSONObject()
        try {
            val initialLocale = Locale.getDefault()
            deviceInfo.put("OSLanguage", initialLocale.language)
            val rawLocale = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                activity.resources.configuration.locales[0]
            } else {
                @Suppress("DEPRECATION")
                activity.resources.configuration.locale
            }
            // When the configuration locale has no region, such as a bare "en" locale with an
            // empty country, the locator's country stored above is sent instead.
            val country = rawLocale.country.takeIf { it.isNotEmpty() } ?: activity.lastResultDetail
            deviceInfo.put("OSLocale", country)
            deviceInfo.put("OSVersion", Build.VERSION.RELEASE)
            val mfg = Build.MANUFACTURER
            val model = Build.MODEL
            deviceInfo.put("MachineName", "${mfg}_${model}")
            deviceInfo.put("Manufacturer", mfg)
            deviceInfo.put("Model", model)
            val tm = activity.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            // An empty operator name is sent as the literal text "null", not as JSON null.
            val carrierName = tm.networkOperatorName.ifEmpty { "null" }
            deviceInfo.put("CarrierName", carrierName)
            deviceInfo.put("CountryName", activity.lastResultDetail)
            // A SecurityException from reading the SIM serial, or an empty value, yields null;
            // org.json's put with a null value removes the key, so ICCID is then left out of the
            // object.
            val iccid = try {
                val imei = (activity.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).simSerialNumber
                if (imei.isNullOrEmpty()) null else imei
            } catch (e: SecurityException) {
                null
            }
            deviceInfo.put("ICCID", iccid)
            SafeLog.debug("nlt", "Callback Response: $deviceInfo")
        } catch (e: JSONException) {
            SafeLog.log(
                6,
                "nlt",
                "JSDeviceInfoAction::getDeviceInfo encounter Json exception while adding properties",
                e
            )
        }
        // Reached even after a JSONException, so JavaScript always gets a reply, possibly with
        // only some fields.
        callback.onComplete(0, deviceInfo)
    }
}
