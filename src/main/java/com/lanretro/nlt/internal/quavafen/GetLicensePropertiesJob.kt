/*
 * Builds the license-properties JSONObject that is handed back to the web page through the
 * JavaScript bridge callback. It reads the country and the license's subscription, partner,
 * account and product fields from the activity's providers. It adds the app's requester id from
 * manifest meta-data and fixed schema values. It then merges in the properties supplied by the
 * action handlers. A JSONException stops the license fields part-way, but the handler merge and
 * the callback still run, and the callback always reports 0.
 */
package com.lanretro.nlt.internal.quavafen

import android.content.pm.PackageManager
import android.util.Log

import app.core.SafeLog

import com.lanretro.javascriptbridge.JavaScriptBridge
import com.lanretro.nlt.receiptsToJson

import org.json.JSONException
import org.json.JSONObject

import java.util.UUID

class GetLicensePropertiesJob(
    private val action: QuavaFenActivity.JSLicenseAction,
    private val callback: JavaScriptBridge.ApiCallback
) {
    private val activity: QuavaFenActivity
        get() = action.activity

    suspend operator fun invoke() {
        // Read before the try block, so a JSONException below cannot leave the country unset.
        val country = activity.welraRenProvider.get().getCountry()
        val licenseProperties = JSONObject()
        try {
            val license = activity.licenseProvider.get()
            licenseProperties.put("EmailId", action.getAccountName())
            val licensePackage = license.subscription
            val partnerProductVendor = license.partner
            val licenseAccount = license.account
            val licenseProduct = license.product
            licenseProperties.put("LayoutMediaSKU", licensePackage.sku)
            licenseProperties.put("LayoutXlokSKU", licensePackage.title)
            licenseProperties.put("LayoutProductLanguage", licenseAccount.status)
            licenseProperties.put("Fingerprint", partnerProductVendor.subtitle)
            licenseProperties.put("ProductMajorVersionId", licenseAccount.name)
            licenseProperties.put("EndPointId", partnerProductVendor.title)
            licenseProperties.put("Action", activity.ccActionParams.action)
            licenseProperties.put("Country", country)
            licenseProperties.put("PartnerId", licenseProduct.id)
            licenseProperties.put("PartnerUnitId", licenseProduct.type)
            licenseProperties.put("CCKey", activity.ccKey)
            licenseProperties.put("XlokVendorId", licenseProduct.name)
            // Falls back to an empty string when the meta-data key is absent or the package lookup
            // throws NameNotFoundException.
            val requesterIds = try {
                val ai = activity.packageManager.getApplicationInfo(
                    activity.packageName,
                    PackageManager.GET_META_DATA
                )
                ai.metaData.getString("crossapp_sso_requester_id") ?: ""
            } catch (e: PackageManager.NameNotFoundException) {
                ""
            }
            licenseProperties.put("RequesterIds", requesterIds)
            licenseProperties.put("SchemaCategory", "SBU_MOBILE")
            licenseProperties.put("SchemaVersion", "2.0.0.0")
            // A fresh random UUID is generated on every invocation, so ClientData differs per
            // call.
            licenseProperties.put("ClientData", UUID.randomUUID().toString())
            // The Receipts key is left out entirely when there are no receipts, rather than sent
            // as an empty value.
            if (activity.ccActionParams.receipts.isNotEmpty()) {
                licenseProperties.put(
                    "Receipts",
                    receiptsToJson(activity.ccActionParams.receipts)
                )
            }
            // LicensePSN is sent only while the license feature is disabled.
            if (!license.feature.isEnabled) {
                licenseProperties.put("LicensePSN", licensePackage.description)
            }
            licenseProperties.put("LicenseProductSKU", licensePackage.price)
        } catch (e: JSONException) {
            SafeLog.log(
                Log.ERROR,
                "nlt",
                "JSLicenseAction::getLicenseProperties encounters. license properties = $licenseProperties",
                e
            )
        }
        // Runs after the license fields, so a handler key that matches one of them replaces the
        // earlier value, because JSONObject.put overwrites.
        requestHandlerProperties(activity.handlers, activity.ccActionParams.action)
            .forEach {
                licenseProperties.put(it.key, it.value)
            }
        SafeLog.info(
            "nlt",
            "JSLicenseAction::getLicenseProperties sends license properties: $licenseProperties"
        )
        // Added after the info log, so the logged JSON does not show job.result; the callback
        // receives status 0 even when the try block failed.
        licenseProperties.put("job.result", "0")
        callback.onComplete(0, licenseProperties)
    }
}
