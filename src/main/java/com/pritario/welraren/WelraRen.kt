package com.pritario.welraren

import android.content.Context
import android.os.Build
import android.telephony.TelephonyManager
import app.welraren.CountryDetectedCallback
import app.welraren.CountryEmbargoInfo
import app.welraren.CountryErrorCallback
import app.welraren.GsonRequest
import app.core.SafeLog
import com.android.volley.RequestQueue
import com.lanretro.propertymanager.PropertyManager
import kotlin.coroutines.suspendCoroutine

/**
 * Detect country by network. Providing a sharedPreference to save detected country code.
 * This can reduce unnecessary network call. Falls back to the SIM card country, the locale
 * country and finally "US".
 */
public open class WelraRen @JvmOverloads constructor(
    private val context: Context,
    val requestQueue: RequestQueue,
    private val timeoutMs: Int = 10000
) {
    private val sharedPreference by lazy {
        context.getSharedPreferences("WelraRen", Context.MODE_PRIVATE)
    }

    private val geoApiUrl by lazy {
        PropertyManager().getProperty("pingo.geoapi.url") ?:
                GEO_API_URL_DEFAULT
    }

    /**
     * This API guarantees to return a valid country code.
     */
    public suspend fun getCountry(): String {

        // Accepts any non-empty code of up to three characters, such as "us" or "USA"; an empty
        // string means no country is known.
        fun isValidCountry(country: String) = country.isNotEmpty() && country.length <= 3

        // Lookup order is cache, SIM, network, locale, then "US". The SIM result is never cached,
        // so it is read again on each call.
        if (isValidCountry(getCachedCountry())) {
            SafeLog.debug(TAG, "Returns cached country, country = ${getCachedCountry()}")
            return getCachedCountry()
        }

        if (isValidCountry(getSimCountry())) {
            SafeLog.debug(TAG, "Returns sim card country, country = ${getSimCountry()}")
            return getSimCountry()
        }

        // Suspends until one of the two callbacks resumes cont; both callbacks receive this
        // locator.
        val country = suspendCoroutine<String> { cont ->
            requestQueue.start()
            requestQueue.add(GsonRequest(
                0,
                geoApiUrl,
                null,
                null,
                timeoutMs,
                CountryEmbargoInfo::class.java,
                CountryDetectedCallback(cont, this),
                CountryErrorCallback(cont, this)
            ))
        }

        // Network and locale results are cached, so later calls return at the first step; the "US"
        // fallback is never cached.
        if (isValidCountry(country)) {
            cacheCountry(country)
            return country
        } else if (isValidCountry(getLocaleCountry())) {
            cacheCountry(getLocaleCountry())
            return getLocaleCountry()
        } else {
            return "US"
        }
    }

    private fun getLocaleCountry(): String {
        // Below Android N the configuration holds a single locale; from N on, the first entry of
        // the locale list is used.
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            context.resources.configuration.locale.country
        } else {
            context.resources.configuration.locales[0].country
        }
    }

    private fun getSimCountry(): String {
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        return tm.simCountryIso
    }


    /**
     * Always return the latest country code we detected unless
     * we never detected, then returns *empty* string.
     */
    public open fun getCachedCountry(): String =
        sharedPreference.getString(COUNTRY_CACHE_KEY, "")!!

    /**
     * apply() writes to disk asynchronously, but getCachedCountry sees the new value at once.
     */
    public open fun cacheCountry(value: String) {
        sharedPreference.edit().putString(COUNTRY_CACHE_KEY, value).apply()
    }

    private companion object {
        const val TAG = "WelraRen"

        // If a default value is needed from PropertyManager
        const val GEO_API_URL_DEFAULT = "https://api.example/v1/geolocationapi/location/countryembargoinformation"

        const val COUNTRY_CACHE_KEY = "Country"
    }
}
