/*
 * Holds a REST request. Its init adds a user-agent header from PropertyManager and, for a
 * non-empty access token, a Bearer Authorization header.
 */
package app.quavafen.di

import androidx.collection.ArrayMap
import com.lanretro.propertymanager.PropertyManager

data class QuavaFenRestRequest(
    val action: String,
    val accessToken: String = "",
    val headers: ArrayMap<String, String> = ArrayMap(),
    val data: Map<String, Any> = emptyMap()
) {

    init {
        headers.put("X-Symc-User-Agent", PropertyManager().getUserAgent())
        if (accessToken.length > 0) {
            headers.put("Authorization", "Bearer $accessToken")
        }
    }
}
