/*
 * Wraps the license manager's sync in the () -> Response shape that callMalt runs.
 */
package com.lanretro.nlt.internal.quavafen

import com.lanretro.drm.malt.protocol.Response

class SyncLicenseAction(private val client: MaltClient) : () -> Response {
    override fun invoke() : Response {
        return client.licenseManager.sync()
    }
}
