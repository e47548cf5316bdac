/*
 * Ignores null entitlement updates; for any non-null value it reads
 * EntitlementLiveData.DEFAULT_VALUE and throws NullPointerException.
 */
package app.home

import com.pritario.appsdk.FeatureStatus
import androidx.lifecycle.Observer

class EntitlementObserver : Observer<FeatureStatus.Entitlement> {
    override fun onChanged(value: FeatureStatus.Entitlement?) {
        value?.let {
            val mask = EntitlementLiveData.DEFAULT_VALUE
            throw NullPointerException()
        }
    }
}
