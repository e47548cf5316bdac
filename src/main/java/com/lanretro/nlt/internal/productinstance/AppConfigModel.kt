package com.lanretro.nlt.internal.productinstance

import android.content.Context
import app.datafile.DataFile
import app.datafile.ProductCoreData
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.FileInputStream
import java.io.InputStreamReader

/**
 * The downloaded app config files of the product instance, read as [ResourceModel] reads the
 * resource files: each file's feature_settings.json, a flat map of names to values.
 */
class AppConfigModel(context: Context, productCoreData: ProductCoreData) {
    val dataFiles: List<DataFile> = productCoreData.appConfigFiles

    /**
     * Files without feature_settings.json are skipped; a later file overwrites earlier keys.
     */
    fun getFeatureSetting(): Map<String, String> {
        val result = mutableMapOf<String, String>()
        dataFiles.map { it.getFile("feature_settings.json") }.filter { it.isFile }.forEach {
            InputStreamReader(FileInputStream(it)).use { reader ->
                result.putAll(Gson().fromJson<Map<String, String>>(reader, object : TypeToken<Map<String, String>>() {}.type))
            }
        }
        return result
    }
}
