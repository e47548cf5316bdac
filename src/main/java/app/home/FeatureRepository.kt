package app.home

import android.content.Context

import androidx.annotation.RawRes

import c.s.a0

import com.pritario.appsdk.Feature

import java.nio.charset.Charset

internal open class FeatureRepository(val context: Context)
{
    val visibleNames = a0<List<String>>()

    val hiddenNames =  a0<List<String>>()

    private val features: MutableList<Feature> = mutableListOf()

    private var configs: List<FeatureInfo>? = null

    private var featureCounts: Map<String, Int>? = null

    /**
     * Reads the whole raw resource as text in the platform default charset. use closes the reader
     * even if reading throws.
     */
    internal fun readRawResource(@RawRes resourceId: Int): String
    {
        val inputStream = context.resources.openRawResource(resourceId)
        var result: String
        inputStream.bufferedReader(Charset.defaultCharset()).use {
            result = it.readText()
        }
        return result
    }

    private companion object
}
