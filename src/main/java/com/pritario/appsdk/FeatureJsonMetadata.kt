package com.pritario.appsdk

import android.content.Context

import app.home.FeatureInfo
import com.google.gson.JsonObject
import com.google.gson.JsonParser

import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json

/**
 * Holds metadata about a feature as defined in resource JSON.
 * This class is lazily inflated from the JSON config.
 *
 * @property context context used to resolve resource identifiers
 * @property jsonString JSON config of the feature
 */
internal class FeatureJsonMetadata(private val context: Context, private val jsonString: String) : FeatureInfo {

    // the whole config, parsed on first use
    private val jsonConfig: JsonObject by lazy {
        // Malformed JSON, or a root that is not an object, throws here on first use of any
        // property, not when the object is built.
        val j = JsonParser().parse(jsonString)
        j.asJsonObject
    }

    /**
     * name of the class managing this feature
     */
    override val featureClass: String by lazy {
        // "name" and "id" are required; a missing key throws instead of giving a default.
        jsonConfig.getAsJsonPrimitive("name").asString
    }

    /**
     * id of the feature
     */
    override val featureId: String by lazy {
        jsonConfig.getAsJsonPrimitive("id").asString
    }

    /**
     * icon of the feature
     */
    override val icon: Int by lazy {
        // A missing or empty "icon" gives 0. With a null type, the value must carry its type, as
        // in "drawable/x". A name that matches no resource also yields 0.
        val icon = jsonConfig.getAsJsonPrimitive("icon")?.asString ?: ""
        if (icon.isNotEmpty()) {
            context.resources.getIdentifier(icon, null, context.packageName)
        } else {
            0
        }
    }

    /**
     * Title of the feature
     */
    override val title: Int by lazy {
        val title = jsonConfig.getAsJsonPrimitive("title")?.asString ?: ""
        if (title.isNotEmpty()) {
            context.resources.getIdentifier(title, null, context.packageName)
        } else {
            0
        }
    }

    /**
     * Entry points of this feature.
     */
    override val entryPoints: List<EntryPoint> by lazy {
        // A missing "entry_points" gives an empty list. Each element is serialized again and
        // decoded with the default Json, which rejects unknown keys.
        jsonConfig.getAsJsonArray("entry_points")?.let { externalPoints ->
            externalPoints.map { entryJson ->
                Json.decodeFromString<EntryPoint>(entryJson.toString())
            }
        } ?: emptyList()
    }
}
