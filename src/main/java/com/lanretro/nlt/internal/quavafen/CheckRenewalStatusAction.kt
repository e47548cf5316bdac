/*
 * Fetches the renewal status from the servers and applies it to the license manager. Preconditions
 * are checked and a RenewalStatusProtocol is installed under the manager's lock. The request then
 * runs unlocked, and the reply is read under the lock again before finishProtocol ends the run.
 */
package com.lanretro.nlt.internal.quavafen

import app.license.activation.RenewalStatusProtocol
import app.core.SafeLog
import com.lanretro.drm.malt.protocol.Response

class CheckRenewalStatusAction(private val client: MaltClient) : () -> Response {
    override fun invoke(): Response {
        val licenseManager = client.licenseManager
        if (!licenseManager.isInitialized()) throw RuntimeException("not initialized")
        val response : Response
        synchronized(licenseManager) {
            if (!licenseManager.isActivated()) {
                return Response().also {
                    it.code = 2
                }
            }
            // Without a license no request is sent. finishProtocol still runs and code 6 is
            // returned.
            if (!licenseManager.hasLicense()) {
                licenseManager.finishProtocol()
                return Response().also {
                    it.code = 6
                }
            }
            licenseManager.protocol = RenewalStatusProtocol(
                licenseManager.context,
                licenseManager.machineId()
            )
        }
        SafeLog.debug("LicenseManager", "running renewal Status protocol")
        response = licenseManager.protocol.requestFromServers()
        // The license is checked again because it could change while the request ran unlocked. If
        // it is gone, the server's code is replaced by 6.
        synchronized(licenseManager) {
            var returnCode: Int
            if (!licenseManager.hasLicense()) {
                returnCode = 6
                response.code = returnCode
            } else {
                returnCode = response.code
                val sasStatus = response.status
                SafeLog.debug(
                    "LicenseManager", "renewalStatus returnCode=" + returnCode
                            + " sasStatus=" + sasStatus
                )
                // Only a server code of 0 is interpreted. Status 0 or 768 applies no renewal, and
                // a status that isKnownStatus accepts applies the renewal. Any other status turns
                // the code into 9, so a status of 5 that is not known gives code 9. Non-zero
                // server codes pass through unchanged.
                if (returnCode == 0) {
                    if (sasStatus == 0 ||
                        sasStatus == 768
                    ) {
                        licenseManager.applyNoRenewal(response)
                    } else if (licenseManager.isKnownStatus(sasStatus)) {
                        licenseManager.applyRenewal(response)
                    } else {
                        // unexpected
                        returnCode = 9
                        response.code = returnCode
                    }
                }
            }
        }

        licenseManager.finishProtocol()
        return response
    }
}
