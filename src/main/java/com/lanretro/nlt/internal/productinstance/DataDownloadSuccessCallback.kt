/*
 * Finishes a successful data download: marks the instance applied, resets the upgrade state,
 * reloads the shared core data, schedules the update check, then calls the caller's callback.
 */
package com.lanretro.nlt.internal.productinstance

import app.core.SafeLog
import com.lanretro.nlt.internal.quavafen.UpgradeChecker

internal class DataDownloadSuccessCallback(
    private val productCoreModel: ProductCoreModel,
    private val successCallback: () -> Unit
) : Function0<Unit> {
    override fun invoke() {
        SafeLog.info("nlt", "Successfully downloaded all data files")
        // These are the same steps, in the same order, as the success branch of
        // applyProductInstance.
        productCoreModel.productCoreRepository.setApplied(true)
        UpgradeChecker(productCoreModel.context).resetUpgradeState()
        ProductCoreModel.refreshProductCoreData(productCoreModel.context)
        CheckDataFileUpdatedWorker.enqueue(productCoreModel.context)
        successCallback()
    }

}
