/*
 * Observes a WorkInfo LiveData and, at the first terminal state, removes itself from that LiveData
 * and then fires one callback: onSucceeded for SUCCEEDED, or onFinished with the info for FAILED
 * or CANCELLED. Null values and non-terminal states are ignored.
 */
package app.datafile

import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.work.WorkInfo

internal class WorkObserver(
    private val liveData: LiveData<WorkInfo>,
    private val onSucceeded: () -> Unit,
    private val onFinished: (WorkInfo) -> Unit
) : Observer<Any> {

    override fun onChanged(workInfo: Any?) {
        if (workInfo == null) return
        when ((workInfo as WorkInfo).state) {
            WorkInfo.State.FAILED, WorkInfo.State.CANCELLED -> {
                liveData.removeObserver(this)
                onFinished(workInfo)
            }
            WorkInfo.State.SUCCEEDED -> {
                liveData.removeObserver(this)
                onSucceeded()
            }
            else -> return
        }
    }
}
