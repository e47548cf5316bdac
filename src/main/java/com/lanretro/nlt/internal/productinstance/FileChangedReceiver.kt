/*
 * Reloads the shared product core data whenever this broadcast arrives, but only once an instance
 * has been applied.
 */
package com.lanretro.nlt.internal.productinstance

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.core.SafeLog

internal class FileChangedReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        SafeLog.debug("ProductCoreData", "Product instance model receives license changed notification")
        val productCoreRepository = ProductCoreModel.ProductCoreRepository(context)
        // Before the first apply, or after applyProductInstance clears the flag, the state is left
        // as it is.
        if (productCoreRepository.isApplied)
            ProductCoreModel.productCoreState.value = productCoreRepository.loadProductCoreData()
    }
}
