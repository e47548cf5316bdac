/*
 * Maps the promo status to the setup status, setting DONE when the value is true and REQUIRED when
 * it is false.
 */
package com.pritario.feature.safesearch

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.pritario.appsdk.FeatureStatus

internal class SetupStatusObserver(private val setupStatus: MutableLiveData<FeatureStatus.Setup>) :
    Observer<Boolean> {
    override fun onChanged(value: Boolean) {
        setupStatus.value =
            if (value) FeatureStatus.Setup.DONE else FeatureStatus.Setup.REQUIRED
    }
}
