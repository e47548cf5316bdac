/*
 * Turns the license manager's blocking actions into suspend calls that return a success flag and a
 * text payload. Each action is a () -> Response block, which callMalt runs on the IO dispatcher. A
 * response code of 0 means success, and in both outcomes the response values become
 * semicolon-separated key=value text. syncPsn chooses between a plain sync and a
 * SubscriptionSyncProtocol run. The other public methods delegate to the action classes.
 */
package com.lanretro.nlt.internal.quavafen

import android.content.Context
import app.license.activation.SubscriptionSyncProtocol
import app.datafile.ProductLicense
import app.core.SafeLog
import com.google.gson.Gson
import com.lanretro.drm.malt.license.LicenseManager
import com.lanretro.drm.malt.protocol.Response
import com.lanretro.nlt.ProductInstance
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

open class MaltClient @Inject constructor(
    val context: Context,
    val licenseManager: LicenseManager
) {

    /**
     * Malt API return a map with key - value, this method formats it either as semicolon separated
     * key=value pairs or as JSON.
     */
    fun formatResponseData(responseData: Map<String, String>, isSemiColonSeparated: Boolean): String {
        // Pairs are joined in the map's iteration order, so {a=1, b=2} becomes "a=1;b=2". An empty
        // map gives an empty string in either format.
        return if (isSemiColonSeparated) {
            var result = ""
            for((key,value) in responseData) {
                if(result.isNotEmpty()) {
                    result += ";"
                }
                result += String.format(
                    Locale.US, "%s=%s", key, value
                )
            }
            result
        } else {
            if (responseData.isEmpty()) {
                ""
            } else {
                Gson().toJson(responseData)
            }
        }
    }

    suspend fun callMalt(action: String, maltBlock: () -> Response): MaltResult {

        // The block does blocking server I/O, so it runs on the IO dispatcher while the caller
        // suspends. An exception thrown by the block propagates out of callMalt.
        val response = withContext(Dispatchers.IO) {
            maltBlock()
        }

        // Only code 0 counts as success. Failure results are built from the same formatted values,
        // so they carry the response data too.
        if (response.code == 0) {
            SafeLog.debug("nlt", "Succeeded to perform malt action: $action")
            val output = formatResponseData(response.values, true)
            return MaltResult(true, output)
        }

        SafeLog.error("nlt", "Failed to perform malt action: $action")
        val output = formatResponseData(response.values, true)
        return MaltResult(false, output)
    }
    /**
     * Syncs the license when the serial number of the given PI is the current one,
     * otherwise activates the license by that serial number.
     *
     * @param encodedPI  String Encoded product instance.
     * @return MaltResult
     */
    open suspend fun syncPsn(encodedPI: String): MaltResult {
        val pi = ProductInstance(encodedPI)

        val psn = pi.psn
        val licenseAttributeModel = ProductLicense(context)

        return callMalt("activateByPsn") {

            // A stored subscription description equal to the product instance's serial number
            // leads to a plain sync. Any other value runs the subscription sync protocol for that
            // serial number.
            if (licenseAttributeModel.subscription.description == psn) {
                // same as we've got, do sync
                licenseManager.sync()
            } else {
                // activation
                if (!licenseManager.isInitialized()) throw RuntimeException("not initialized")
                synchronized(licenseManager) {
                    if (!licenseManager.isActivated()) {
                        // return@callMalt leaves only the lambda and hands the code 2 response to
                        // callMalt, which reports it as a failure.
                        return@callMalt Response().also {
                            it.code = 2
                        }
                    }
                    // As in the action classes, the protocol is installed under the lock and its
                    // request runs after the lock is released.
                    licenseManager.protocol = SubscriptionSyncProtocol(licenseManager.context, licenseManager.machineId(), psn)
                }
                SafeLog.debug("LicenseManager", "running sync protocol")
                val response = licenseManager.protocol.requestFromServers()
                licenseManager.applyResponse(response)
                licenseManager.finishProtocol()
                response
            }
        }
    }

    suspend fun syncLicense(): MaltResult = callMalt("syncLicense", SyncLicenseAction(this))

    suspend fun checkRenewalStatus(): MaltResult = callMalt("checkRenewalStatus", CheckRenewalStatusAction(this))

    suspend fun activateByConnectToken(connectToken: String): MaltResult =
        callMalt("activateByConnectToken", ActivateByConnectTokenAction(this, connectToken))

    /**
     * success is true only for response code 0, and message holds the semicolon-formatted response
     * values.
     */
    data class MaltResult(val success: Boolean, val message: String)
}
