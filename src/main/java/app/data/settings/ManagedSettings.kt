package app.data.settings

import com.google.gson.JsonObject

/** The managed settings of a feature: a JSON object, such as {"config": "enabled", ...}. */
typealias ManagedSettings = JsonObject
