package app.browser.detect

import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.pritario.appsdk.Feature

object ManagedSettingsMapper : Function<Set<Feature>, LiveData<d.c.d.k>> {
    override fun apply(featureSet: Set<Feature>): LiveData<d.c.d.k> {
        // Only the first feature in iteration order is used. An empty set yields LiveData holding
        // a default instance.
        return if (featureSet.isNotEmpty()) featureSet.iterator().next().managedSettings else MutableLiveData(d.c.d.k())
    }
}
