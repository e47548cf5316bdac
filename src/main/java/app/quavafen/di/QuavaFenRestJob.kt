/*
 * Gson model of a REST job. The connectToken, action and productInstance properties read their
 * values from the Data object each time they are accessed, and toJson converts that object to
 * org.json form.
 */
package app.quavafen.di

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName
import org.json.JSONObject

data class QuavaFenRestJob(
        @SerializedName("Job") val job: String = "",
        @SerializedName("Required") val isRequired: Boolean = false,
        @SerializedName("Data") val data: JsonObject = JsonObject(),
        @SerializedName("FailOver") val isFailOver: Boolean = false
) {
        /**
         * A missing key yields an empty string. A key present with a JSON null or a non-primitive
         * value makes asString throw instead.
         */
        val connectToken: String
                get() = data.get("ConnectToken")?.asString ?: ""

        /**
         * Round-trips data through Gson text into an org.json JSONObject; for example, data
         * {"Action":"x"} becomes a JSONObject whose Action is "x".
         */
        fun toJson(): JSONObject {
                val gson = Gson()
                val jsonString = gson.toJson(data)
                return JSONObject(jsonString)
        }

        val action: String
                get() = data.get("Action")?.asString ?: ""

        val productInstance: String
                get() = data.get("productInstance")?.asString ?: ""
}
