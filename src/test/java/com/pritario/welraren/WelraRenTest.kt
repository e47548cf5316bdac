package com.pritario.welraren

import android.os.Looper
import com.android.volley.RequestQueue
import com.android.volley.toolbox.BasicNetwork
import com.android.volley.toolbox.HurlStack
import com.android.volley.toolbox.NoCache
import com.lanretro.propertymanager.PropertyManager
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.startCoroutine
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import com.pritario.safesearch.DeviceHostRunner;
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(DeviceHostRunner::class)
@Config(qualifiers = "fr-rFR")
class WelraRenTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var server: GeoApiServer

    @After
    fun stopServer() = server.stop()

    @Test
    fun countryComesFromTheGeoApiForThisAddressThenFromTheCache() {
        server = GeoApiServer(0, mapOf("127.0.0.1" to "DE"), emptySet())
        assertEquals("DE", country())
        server.stop()
        assertEquals("DE", country())
    }

    @Test
    fun localeCountryWhenTheGeoApiCannotLocateThisAddress() {
        server = GeoApiServer(0, emptyMap(), emptySet())
        assertEquals("FR", country())
    }

    /**
     * Runs getCountry on the queue that the app's AppComponent builds, with the main looper turning
     * until it answers.
     */
    private fun country(): String {
        PropertyManager.appContext = null
        PropertyManager.initialize(app)
        PropertyManager.properties.setProperty("pingo.geoapi.url", server.url())
        var country: String? = null
        suspend { WelraRen(app, RequestQueue(NoCache(), BasicNetwork(HurlStack()), 1)).getCountry() }
            .startCoroutine(Continuation(EmptyCoroutineContext) { country = it.getOrThrow() })
        val end = System.currentTimeMillis() + 10_000
        while (country == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return country!!
    }
}
