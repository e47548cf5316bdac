/*
 * Wraps a JSON envelope whose payload field holds Base64 text, and decodes that text in the
 * constructor into a second JSON document that later path lookups read. Lazy properties pull the
 * resource and app-config URL lists, the serial number and the connect token out of the decoded
 * payload on first access, so each lookup runs once per instance. Empty input, or an
 * UnsupportedEncodingException caught during decoding, sets the empty flag. The private getters
 * then return null or an empty array without reading. Equality and hashing depend only on the raw
 * encoded string.
 */
package com.lanretro.nlt

import android.text.TextUtils
import android.util.Base64
import android.util.Log
import app.di.module.JsonPathReader
import app.core.SafeLog
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.JsonSyntaxException
import com.lanretro.propertymanager.PropertyManager
import java.io.UnsupportedEncodingException
import java.nio.charset.Charset

class ProductInstance(val encodedPi: String?) {
    /**
     * Starts from whether the input is null or empty; init may overwrite it.
     */
    private var empty: Boolean = TextUtils.isEmpty(encodedPi)
    val isEmpty: Boolean get() = empty
    private lateinit var payloadJsonParser: JsonPathReader
    /**
     * Each URL from the payload's resources array has its placeholder replaced by the cdn.env
     * property, for example a/$[ENV]$/b becomes a/prod/b when the property is absent.
     */
    val resourceUrls: List<String> by lazy {
        getStringArray("$.data.resources").map {
            // Substitute the CDN environment placeholder
            val env = PropertyManager().getProperty("cdn.env") ?: "prod"
            it.replace("\$[ENV]\$", env)
        }
    }

    /**
     * Same placeholder substitution as resourceUrls, applied to the appConfig array.
     */
    val appConfigUrls: List<String> by lazy {
        getStringArray("$.data.appConfig").map {
            val env = PropertyManager().getProperty("cdn.env") ?: "prod"
            it.replace("\$[ENV]\$", env)
        }
    }

    /**
     * Yields an empty string rather than null when the value is missing or the instance is empty,
     * so callers need no null check.
     */
    val psn: String by lazy {
        getString("$.data.Services.OLP.productSerialNumber") ?: ""
    }

    val connectToken: String by lazy {
        getString("$.data.Services.OLP.connectToken") ?: ""
    }

    init {
        if (TextUtils.isEmpty(encodedPi)) {
            SafeLog.info(TAG, "ProductInstance::init, empty product instance")
            payloadJsonParser = JsonPathReader("")
            empty = true
        } else {
            try {
                // Only the outer payload field is used; its decoded bytes are read as UTF-8 and
                // parsed as the document every getter reads.
                JsonPathReader(encodedPi!!).readString("$.payload")?.let {
                    val payloadJson = Base64.decode(
                            it,
                            Base64.NO_PADDING or Base64.NO_WRAP
                    )
                            .toString(Charset.forName("UTF-8"))
                    SafeLog.debug(
                            TAG,
                            "ProductInstance::init, product instance json length = " + payloadJson.length
                    )
                    payloadJsonParser = JsonPathReader(payloadJson)
                    empty = false
                }
            } catch (e: UnsupportedEncodingException) {
                SafeLog.log(Log.ERROR, TAG, "ProductInstance::init, failed to parse product instance", e)
                payloadJsonParser = JsonPathReader("")
                empty = true
            }

        }
    }

    /**
     * Gives null for an empty instance or when the reader throws JsonParseException.
     */
    private fun getString(key: String): String? {
        return try {
            if (empty)
                null
            else
                payloadJsonParser.readString(key)
        } catch (e: JsonParseException) {
            SafeLog.log(Log.ERROR, TAG, "ProductInstance::getString, failed to parse product instance", e)
            null
        }
    }

    /**
     * Resolves the path to a JSON element and lets Gson turn it into a string array. An absent
     * element, an empty instance or malformed JSON all give an empty array, so the lazy URL lists
     * fall back to empty lists.
     */
    private fun getStringArray(key: String): Array<String> {
        try {
            if (empty)
                return arrayOf()
            return payloadJsonParser.resolve(key)?.let { element ->
                Gson().fromJson(element, Array<String>::class.java)
            } ?: arrayOf()
        } catch (e: JsonSyntaxException) {
            SafeLog.log(Log.ERROR, TAG, "ProductInstance::getString, failed to parse product instance", e)
            return arrayOf()
        }
    }

    /**
     * Two instances are equal when their encoded strings match, including when both are null.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ProductInstance) return false

        if (encodedPi != other.encodedPi) return false

        return true
    }

    /**
     * Matches equals: null input hashes to 0.
     */
    override fun hashCode(): Int {
        return encodedPi?.hashCode() ?: 0
    }

    override fun toString(): String {
        return "ProductInstance(encodedPi=$encodedPi)"
    }

    companion object {
        private const val TAG = "nlt"
    }
}
