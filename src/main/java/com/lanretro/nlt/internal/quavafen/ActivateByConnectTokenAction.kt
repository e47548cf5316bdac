/*
 * Performs connect-token activation as a block that MaltClient hands to callMalt. It checks the
 * license manager and installs an ActivateByConnectTokenProtocol while holding the manager's lock.
 * It then sends the request, applies the reply and finishes the protocol after the lock is
 * released.
 */
package com.lanretro.nlt.internal.quavafen

import android.text.TextUtils
import app.license.activation.ActivateByConnectTokenProtocol
import app.core.SafeLog
import com.lanretro.drm.malt.license.LicenseManager
import com.lanretro.drm.malt.protocol.Response

class ActivateByConnectTokenAction(private val client: MaltClient, private val connectToken: String) : () -> Response {
    override fun invoke() : Response {
        val licenseManager = client.licenseManager
        if (!licenseManager.isInitialized()) throw RuntimeException("not initialized")
        val description: String = "input=$connectToken type=" + LicenseManager.ActivateType.ConnectToken
        // An empty token throws before any protocol is created or any server is contacted.
        if (TextUtils.isEmpty(connectToken)) throw IllegalArgumentException("invalid connect token")
        // The state check and the protocol assignment share one lock. The server request that
        // follows runs unlocked.
        synchronized(licenseManager) {
            if (!licenseManager.isActivated()) {
                return Response().also {
                    // Code 2 goes back to callMalt without a server call, and callMalt reports it
                    // as a failure.
                    it.code = 2
                }
            }
            licenseManager.protocol = ActivateByConnectTokenProtocol(licenseManager.context, licenseManager.machineId(), connectToken)
        }
        SafeLog.debug("LicenseManager", "running activate protocol")
        val response = licenseManager.protocol.requestFromServers()
        licenseManager.applyResponse(response)
        licenseManager.finishProtocol()
        return response
    }
}
