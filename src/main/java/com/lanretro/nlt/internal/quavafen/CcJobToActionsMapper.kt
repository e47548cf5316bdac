/*
 * Splits a job JSON object into an action name and a payload by its first key. A "vpn_passage" key
 * yields "nlt-handle-vpn-passage" with that value as text.
 */
package com.lanretro.nlt.internal.quavafen

import org.json.JSONObject

object CcJobToActionsMapper : (JSONObject?) -> Pair<String, String> {
    override fun invoke(jsonObj: JSONObject?): Pair<String, String> {
        val keys = jsonObj?.keys()
        // For a null object the result is ("", ""). An empty object or any other first key gives
        // an empty name with the whole JSON text.
        val first = if (keys != null && keys.hasNext()) keys.next() else ""
        return when(first) {
            "vpn_passage" -> "nlt-handle-vpn-passage" to (jsonObj?.get("vpn_passage")?.toString() ?: "")
            else -> "" to (jsonObj?.toString() ?: "")
        }
    }

}
