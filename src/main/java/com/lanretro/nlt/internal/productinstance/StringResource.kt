/*
 * Merges the strings.json maps of every data file into one key-to-text map, built once on first
 * access using the default locale at that moment.
 */
package com.lanretro.nlt.internal.productinstance

import app.datafile.DataFile
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.FileInputStream
import java.io.InputStreamReader
import java.util.Locale

class StringResource(private val dataFiles: List<DataFile>) {
    val stringResMap: Map<String, String> by lazy {
        val result = mutableMapOf<String, String>()
        // For each file, the base values are merged first, then the language file, then the
        // language-and-country file, and putAll lets later ones win; with base hi=Hello and
        // values_fr hi=Salut, French gives Salut. A later data file also overrides an earlier one.
        dataFiles.forEach { file ->
            arrayOf(
                "values/strings.json",
                "values_${Locale.getDefault().language}/strings.json",
                "values_${Locale.getDefault().language}_${Locale.getDefault().country}/strings.json"
            ).map { jsonFileName ->
                file.getFile(jsonFileName)
            }.filter {
                // Locale files that a data file lacks are skipped rather than failing.
                it.exists() && it.isFile
            }.map {
                InputStreamReader(FileInputStream(it)).use { reader ->
                    val type = object: TypeToken<Map<String, String>>() {}.type
                    Gson().fromJson<Map<String, String>>(reader, type)
                }
            }.forEach {
                result.putAll(it)
            }
        }
        result
    }

    companion object {
    }
}
