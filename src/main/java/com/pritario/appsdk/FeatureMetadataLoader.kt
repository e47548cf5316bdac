/*
 * Turns a metadata key into parsed feature metadata by looking up a raw resource id in the bundle,
 * reading it through the controller, and parsing it. It then stamps each entry point with a
 * priority from the controller's map. Empty content or an empty feature class fails with a
 * JsonParseException.
 */
package com.pritario.appsdk

import android.os.Bundle
import com.google.gson.JsonParseException
import app.core.SafeLog
import app.sdk.home.FeatureController

internal class FeatureMetadataLoader(
    private val repository: FeatureController,
    private val appMetadata: Bundle
) : (String) -> FeatureJsonMetadata {

    /** Extract feature information and create corresponding metadata class instance */
    override fun invoke(name: String): FeatureJsonMetadata {
        // Bundle.getInt returns 0 when the key is absent or not an int.
        val rId = appMetadata.getInt(name)
        val configMetadata = repository.readRawResource(rId)
        if (configMetadata.isEmpty()) {
            throw JsonParseException("Locate empty feature config for $name")
        }
        try {
            val configFeature = FeatureJsonMetadata(repository.context, configMetadata)
            if (configFeature.featureClass.isEmpty()) {
                throw JsonParseException("Locate empty feature class for $name")
            }
            // Set entry point design priority for entry point fragments within current feature
            configFeature.entryPoints.forEach {
                // Tags missing from the priority map get priority 0.
                it.priority = repository.entryPointPriorityMap[it.fragmentTag] ?: 0
            }
            SafeLog.debug(TAG, "Discover feature -- ${configFeature.featureClass}")
            return configFeature
        } catch (exception: JsonParseException) {
            // The empty-class error thrown inside the try is also caught here and rewrapped,
            // unlike the empty-config error above.
            throw JsonParseException("Failed to load feature config for feature $name", exception)
        }
    }

    companion object {
        /** Log tag */
        private const val TAG = "FeatureController"
    }
}
