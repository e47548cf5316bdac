/*
 * Exposes a feature's managed settings JSON as an Entitlement. The source observer parses the
 * "config" string with parseEntitlement and sets a value only when it differs from lastValue.
 * getValue reparses the current JSON instead of returning the stored value.
 */
package app.home

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import com.pritario.appsdk.Feature
import com.pritario.appsdk.FeatureStatus
import com.google.gson.JsonObject

class ManagedSettingsLiveData(val feature: Feature) : MediatorLiveData<FeatureStatus.Entitlement>() {
    /**
     * Null until the first settings change; because parseEntitlement never returns null, the first
     * parsed value is always set.
     */
    var lastValue: FeatureStatus.Entitlement? = null

    init {
        addSource(feature.managedSettings, object : Observer<JsonObject?> {
            override fun onChanged(json: JsonObject?) {
                val value = parseEntitlement(json)
                if (lastValue != value) {
                    setValue(value)
                    lastValue = value
                }
            }
        })
    }

    /**
     * Reads the source directly, so the result matches the current JSON even before any observer
     * has run.
     */
    override fun getValue(): FeatureStatus.Entitlement? = parseEntitlement(feature.managedSettings.value)

    /**
     * A missing json, a missing "config" key or a null string yields HIDDEN. Any other string,
     * including a different case, is also HIDDEN.
     */
    fun parseEntitlement(json: JsonObject?): FeatureStatus.Entitlement =
        json?.get("config")?.takeIf { !it.isJsonNull }?.asString?.let {
            // A "config" holding an object or array makes asString throw instead of yielding
            // HIDDEN; {"config":"enabled"} gives ENABLED.
            when (it) {
                "enabled" -> FeatureStatus.Entitlement.ENABLED
                "disabled" -> FeatureStatus.Entitlement.DISABLED
                else -> FeatureStatus.Entitlement.HIDDEN
            }
        } ?: FeatureStatus.Entitlement.HIDDEN
}
