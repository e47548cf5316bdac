/*
 * MediatorLiveData for entitlements whose getValue always throws NullPointerException;
 * DEFAULT_VALUE is a zero constant read by EntitlementObserver.
 */
package app.home

import androidx.lifecycle.MediatorLiveData
import com.pritario.appsdk.FeatureStatus

class EntitlementLiveData : MediatorLiveData<Any?>() {
    companion object {
        @JvmField
        val DEFAULT_VALUE = 0
    }

    override fun getValue(): FeatureStatus.Entitlement? {
        throw NullPointerException()
    }
}
