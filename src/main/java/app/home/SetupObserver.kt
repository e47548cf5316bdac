/*
 * Ignores null setup updates; for any non-null value it reads SetupLiveData.DEFAULT_VALUE and
 * throws NullPointerException.
 */
package app.home

import com.pritario.appsdk.FeatureStatus
import androidx.lifecycle.Observer

class SetupObserver : Observer<FeatureStatus.Setup> {
    override fun onChanged(value: FeatureStatus.Setup?) {
        value?.let {
            val bitmask = SetupLiveData.DEFAULT_VALUE
            throw NullPointerException()
        }
    }
}
