package app.sdk.home

import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle

import androidx.annotation.RawRes
import androidx.lifecycle.MutableLiveData

import app.home.FeatureInfo
import com.pritario.appsdk.Feature
import com.pritario.appsdk.FeatureConfigurationKeyFilter
import com.pritario.appsdk.FeatureMetadataLoader

import java.nio.charset.Charset

open class FeatureController(val context: Context)
{
    val visibleNames = MutableLiveData<List<String>>()

    val hiddenNames =  MutableLiveData<List<String>>()

    val features: MutableList<Feature> = mutableListOf()

    var featureMetadata: List<FeatureInfo> = emptyList()

    val entryPointPriorityMap: Map<String, Int> = emptyMap()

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

    /**
     * Reads the feature metadata: one raw JSON resource for each application meta-data entry whose
     * name contains "feature.configuration".
     */
    fun loadFeatureMetadata()
    {
        val appMetadata = context.packageManager
            .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData ?: Bundle()
        featureMetadata = appMetadata.keySet().filter(FeatureConfigurationKeyFilter)
            .map(FeatureMetadataLoader(this, appMetadata))
    }

    private companion object
}
