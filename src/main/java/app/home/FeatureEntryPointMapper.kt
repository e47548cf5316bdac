/*
 * Turns a set of features into one LiveData of their combined entry points. apply subscribes to
 * each feature's entry points for featureId and specs and routes every update through a
 * FeatureObserver. That observer keeps a per-feature map shared by all sources of the same call
 * and emits mapFunc over every point. The LiveData holds an empty list until the first source
 * fires.
 */
package app.home

import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import com.pritario.appsdk.EntryPoint
import com.pritario.appsdk.Feature

class FeatureEntryPointMapper<I, O>(
    val featureId: String,
    val specs: Set<String>,
    val mapFunc: (List<EntryPoint>) -> O
) : Function<Set<Feature>, LiveData<Any?>> {
    /**
     * Each call gets a fresh map and LiveData.
     */
    override fun apply(p: Set<Feature>): LiveData<Any?> {
        val featureMap = mutableMapOf<String, List<EntryPoint>>()
        val liveData = MediatorLiveData<Any?>()
        liveData.value = emptyList<EntryPoint>()
        p.forEach { feature ->
            liveData.addSource(
                feature.getEntryPoints(featureId, specs),
                FeatureObserver(feature, liveData, this, p, featureMap)
            )
        }
        return liveData
    }
}
