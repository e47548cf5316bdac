/*
 * Adds feature to selectedFeatures when the observed flag is true and removes it when the flag is
 * false. It republishes the same set on liveFeatures only when membership actually changed. All
 * three lateinit fields must be set before the first change arrives, and a null flag throws.
 */
package app.home

import androidx.lifecycle.Observer

import androidx.lifecycle.MediatorLiveData

import com.pritario.appsdk.Feature

internal class FeatureSelectionToggle<T> : Observer<Boolean>
{
    lateinit var feature: Feature

    lateinit var selectedFeatures: MutableSet<Feature>

    lateinit var liveFeatures: MediatorLiveData<MutableSet<Feature>>

    override fun onChanged(include: Boolean?)
    {
        when
        {
            include!! && !selectedFeatures.contains(feature) ->
            {
                selectedFeatures.add(feature)
                liveFeatures.value = selectedFeatures
            }

            !include && selectedFeatures.contains(feature) ->
            {
                selectedFeatures.remove(feature)
                liveFeatures.value = selectedFeatures
            }
        }
    }
}
