/*
 * Maps a feature set to the managed-settings LiveData of whichever feature its iterator yields
 * first.
 */
package app.browser.detect

import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.gson.JsonObject
import com.pritario.appsdk.Feature

object ManagedSettingsMapper : Function<Set<Feature>, LiveData<JsonObject>> {
    override fun apply(featureSet: Set<Feature>): LiveData<JsonObject> {
        // An empty set gets new LiveData holding an empty JsonObject.
        return if (featureSet.isNotEmpty()) featureSet.iterator().next().managedSettings else MutableLiveData(JsonObject())
    }
}
