/*
 * Reports a failed data download by logging it, then passing the work output's retry flag to the
 * caller's callback.
 */
package com.lanretro.nlt.internal.productinstance

import androidx.work.WorkInfo
import app.core.SafeLog

internal class DataDownloadFailureCallback(val failureCallback: (Boolean) -> Unit) :
    Function1<WorkInfo, Unit> {
    override fun invoke(observedInfo: WorkInfo) {
        SafeLog.info("nlt", "Failed to download data files. Resume later.")
        val retry =
            observedInfo.outputData.getBoolean("retry", true)
        failureCallback.invoke(retry)
    }

}
