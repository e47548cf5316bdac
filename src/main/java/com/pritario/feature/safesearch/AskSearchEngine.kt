/*
 * Builds Ask SafeSearch web addresses for searches and fetches query suggestions from Ask.
 * launchSearch assembles the search address from a property-or-location code, the app version
 * name, a partner id read from the product license, and the URL-encoded query. The nested
 * AskSuggestion, returned fresh by each read of suggestion, builds the suggestion request address
 * and parses the JSON reply into a list. isSearchUrl recognises pages on the same host that
 * launchSearch targets.
 */
package com.pritario.feature.safesearch

import android.content.Context
import android.content.pm.PackageManager
import android.text.TextUtils
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import app.di.LicensingClient
import app.di.ProductCoreDataForwarder
import app.datafile.ProductCoreData
import app.datafile.ProductLicense
import app.core.SafeLog
import app.browser.detect.SafeSearchHelper
import com.lanretro.nlt.License
import com.lanretro.nlt.internal.productinstance.ProductCoreModel
import com.lanretro.propertymanager.PropertyManager
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.util.Locale
import org.json.JSONArray
import org.json.JSONException

/**
 * Search engine that uses Ask.com.
 */
internal open class AskSearchEngine(private val context: Context) : SearchEngine(context) {
    /**
     * Resolved on the first launchSearch call and then reused for later searches on this instance.
     */
    private val propertyManager: PropertyManager by lazy {
        SafeSearchHelper.instance.propertyManager
    }

    /**
     * Builds the SafeSearch URL to open in a browser for the given [query].
     */
    override fun launchSearch(query: String, launchLocation: String): String
    {
        // get app version name
        val versionName: String = try {
            // A null versionName or an unknown package both give an empty string, so the address
            // then carries "mgct=Android_" with nothing after it.
            context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_META_DATA).versionName ?: ""
        } catch (e: PackageManager.NameNotFoundException) {
            SafeLog.error(LOG_TAG, "NameNotFoundException for package version ${e.message}")
            ""
        }
        SafeLog.debug(LOG_TAG, "launchedLocation = $launchLocation")

        // determine the proper Ocode to use on the SearchSafe URL
        var searchSafeOcode: String? =
            propertyManager.getProperty(SAFESEARCH_OCODE_PROPERTY)

        // The "safesearch.ocode" property, when set, wins over the launch location; the location
        // only picks a code when the property is absent.
        if (searchSafeOcode == null) {
            searchSafeOcode =
                when (launchLocation) {
                    LAUNCH_LOCATION_OVERLAY -> {
                        OCODE_OVERLAY
                    }
                    LAUNCH_LOCATION_WIDGET -> {
                        OCODE_WIDGET
                    }
                    else -> {
                        // Any location other than the two named ones, including an unrecognised
                        // string, gets the search-bar code.
                        OCODE_SEARCH_BAR
                    }
                }
        }

        // create the SearchSafe URL to launch
        val builder =
        StringBuilder(ASK_SEARCH_ENGINE_URL).apply {
            // Example: no property, location "Widget", version "5.1", partner "ABC", query "a b"
            // gives ASK_SEARCH_ENGINE_URL + "web?&o=" + OCODE_WIDGET +
            // "&mgct=Android_5.1&buid=ABC&q=a+b".
            append("web?&o=${searchSafeOcode}")
            append("&mgct=Android_${versionName}")
            append("&buid=")

            // get the partner UnitID from the license
            val licensingClient = LicensingClient(context)
            val licenseLiveData = MediatorLiveData<License>()
            val productCoreLiveData: LiveData<ProductCoreData> = ProductCoreModel.productCoreState
            // The license read below comes from this immediate assignment. If productCoreState
            // holds no value and nothing else fills licenseLiveData, partnerUnitId is null.
            productCoreLiveData.value?.let {
                licenseLiveData.value = ProductLicense(licensingClient.context, it)
            }
            licenseLiveData.addSource(productCoreLiveData, ProductCoreDataForwarder(licenseLiveData, licensingClient))

            val partnerUnitId: String? = licenseLiveData.value?.product?.type
            SafeLog.debug(LOG_TAG, "partnerUnitId = $partnerUnitId")

            // append the partner Unit ID
            if(!TextUtils.isEmpty(partnerUnitId)) {
                // A null or empty partner id leaves "buid=" with no value, but the parameter is
                // still present.
                append(partnerUnitId)
            }
            append("&q=")
            // append the query in UTF-8 format
            try {
                // If encoding throws, the error is logged and the address is returned ending in
                // "&q=" with no query.
                append(URLEncoder.encode(query, "UTF-8"))
            } catch (e: UnsupportedEncodingException) {
                SafeLog.error(LOG_TAG, "UnsupportedEncodingException ${e.message}")
            }
        }
        return builder.toString()
    }

    /**
     * Returns true if [url] is a ASK SafeSearch URL.
     */
    override fun isSearchUrl(url: String): Boolean = url.contains(NSS_ASK_SEARCH_ENGINE_URL_SUBSTRING)

    /**
     * A new AskSuggestion is created on every read, so callers get no shared state between reads.
     */
    override val suggestion: Suggestion get() = AskSuggestion(context)

    internal class AskSuggestion(context: Context) : Suggestion(context) {

        // Example: a device country of "DE" with query "cat" gives
        // SUGGESTION_ASK_SEARCH_ENGINE_URL + "hl=de&q=cat". A "safesearch.suggestion.url" property
        // overrides the built-in address.
        override fun buildRequestUrl(query: String): String {
            val builder = StringBuilder()
            // This is the base address before the parameters. It must end so that "hl=" can follow
            // directly; the built-in value ends in "&".
            builder.append(PropertyManager().getProperty("safesearch.suggestion.url") ?: SUGGESTION_ASK_SEARCH_ENGINE_URL)
            builder.append("hl=")
            // The choice is keyed on the device's country, not its language, and only four
            // countries map to something other than "en". An empty country also gives "en".
            when (Locale.getDefault().country.lowercase(Locale.US)) {
                LOCALE_DE -> builder.append("de")
                LOCALE_ES -> builder.append("es")
                LOCALE_PT -> builder.append("pt")
                LOCALE_JP -> builder.append("ja")
                else -> builder.append("en")
            }
            builder.append("&q=")
            // The query is appended as given, with no encoding in this method.
            builder.append(query)
            SafeLog.debug(LOG_TAG, "Custom URL :$builder")
            return builder.toString()
        }

        // Expects a JSON array whose element at index 1 is itself an array of strings. For
        // example, ["cat",["cat food","cats"]] gives ["cat food","cats"].
        override fun parseSuggestions(response: String): MutableList<String> {
            val suggestionList = mutableListOf<String>()
            try {
                val jsonArray: JSONArray = JSONArray(response)
                val suggestionResponse = JSONArray(jsonArray.getString(SUGGEST_RESULT_JSON_ARRAY_LIST_INDEX))
                for (index in 0 until suggestionResponse.length()) {
                    suggestionList.add(suggestionResponse.getString(index))
                }
            } catch (e: JSONException) {
                // On malformed input the error is logged and the items collected so far are
                // returned, which may be an empty list.
                SafeLog.error(LOG_TAG, "JSONException :${e.message}")
            }
            return suggestionList
        }

        companion object AskSuggestionHolder{
            /**
             * Position of the suggestion array inside the top-level reply array.
             */
            private const val SUGGEST_RESULT_JSON_ARRAY_LIST_INDEX = 1

            private const val LOG_TAG = "AskSuggest"
        }
    }

    private companion object AskSearchEngineReserved{

        private const val LOG_TAG = "AskSearchEngine"

        /**
         * Property key that, when present, overrides the location-based code in launchSearch.
         */
        private const val SAFESEARCH_OCODE_PROPERTY = "safesearch.ocode"

        // Launch locations.
        private const val LAUNCH_LOCATION_OVERLAY = "Overlay"
        private const val LAUNCH_LOCATION_WIDGET = "Widget"

        /**
         * This host both forms the search base address and is the substring isSearchUrl looks for.
         */
        private const val NSS_ASK_SEARCH_ENGINE_URL_SUBSTRING = "www.safesearch.ask.com"
        private const val ASK_SEARCH_ENGINE_URL = "https://$NSS_ASK_SEARCH_ENGINE_URL_SUBSTRING/"

        /**
         * The trailing "&" lets buildRequestUrl append "hl=" directly.
         */
        private const val SUGGESTION_ASK_SEARCH_ENGINE_URL =
            "https://ss-sym.search.ask.com/ss?limit=4&li=ff&"

        /**
         * Compared against the lowercased device country code.
         */
        private const val LOCALE_DE = "de"
        private const val LOCALE_ES = "es"
        private const val LOCALE_PT = "pt"
        /**
         * Country "jp" is sent as language "ja".
         */
        private const val LOCALE_JP = "jp"

        /**
         * Used only when the "safesearch.ocode" property is absent: this one for unmatched
         * locations, the next two for widget and overlay launches.
         */
        private const val OCODE_SEARCH_BAR = "APN12170"
        private const val OCODE_WIDGET = "APN12171"
        private const val OCODE_OVERLAY = "APN12172"

    }
}
