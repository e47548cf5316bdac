/*
 * Keeps featureMap current for one feature and republishes the combined result after each update.
 */
package app.home

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import com.pritario.appsdk.EntryPoint
import com.pritario.appsdk.Feature

class FeatureObserver<T : Any>(
    val feature: Feature,
    val liveData: MediatorLiveData<Any?>,
    val mapperFunc: FeatureEntryPointMapper<*, *>,
    features: Set<Feature>,
    val featureMap: MutableMap<String, List<EntryPoint>>
) : Observer<T> {
    override fun onChanged(entryPoints: T?) {
        val points = entryPoints as List<EntryPoint>?
        if (points == null || points.isEmpty()) {
            // A null or empty list drops this feature's entry, so its earlier points stop
            // counting.
            featureMap.remove(feature.featureId)
        } else {
            featureMap[feature.featureId] = points
        }
        // Lists are flattened in insertion order, so points [a] for the first feature and [b, c]
        // for the next give mapFunc [a, b, c].
        liveData.value = mapperFunc.mapFunc(featureMap.flatMap { it.value })
    }
}
