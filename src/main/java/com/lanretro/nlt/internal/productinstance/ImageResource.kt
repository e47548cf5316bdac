/*
 * Builds a lazily loaded map from image names to where their scaled variants live, and picks one
 * variant for a requested scale. On first access to imageResMap, each DataFile's images.json is
 * parsed as name-to-qualifier-string pairs and wrapped in an ImageIndex with that file's root URL.
 * Later data files overwrite earlier entries with the same name. A caller then uses
 * selectQualifier on an entry to choose among its semicolon-separated "images_Nx" qualifiers.
 */
package com.lanretro.nlt.internal.productinstance

import android.content.Context
import app.datafile.DataFile
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.FileInputStream
import java.io.InputStreamReader

class ImageResource(val context: Context, val dataFiles: List<DataFile>) {

    companion object {
        private const val DEFAULT_SCALE = 1
    }

    data class ImageIndex(val rootUrl: String, val imageName: String, val qualifierString: String) {
        private val qualifiers: List<String> by lazy { qualifierString.split(";") }

        private val qualifierRegex by lazy { Regex("images_(\\d+)x") }

        /**
         * Sorts the qualifiers by scale and keeps the last one whose scale is at or below the
         * argument, falling back to the smallest when none fit. For example,
         * "images_1x;images_3x;images_2x" with 2 sorts to 1x, 2x, 3x and returns "images_2x".
         */
        fun selectQualifier(dpi: Int): String {
            if (qualifiers.isEmpty()) return ""

            if (qualifiers.size == 1) return qualifiers[0]

            val sortedQualifiers = qualifiers.sortedBy { it.parseScale() }
            var selectedQualifier = 0
            // Pick the highest scale that does not exceed the requested one
            sortedQualifiers.forEachIndexed { index, q ->
                val scale = q.parseScale()
                if (scale == dpi) selectedQualifier = index
                else if (scale <= dpi) selectedQualifier = index
            }

            return sortedQualifiers[selectedQualifier]
        }

        /**
         * A qualifier that does not match "images_(\d+)x" counts as DEFAULT_SCALE (1). Digits too
         * large for Int throw NumberFormatException and give 0, which sorts first.
         */
        private fun String.parseScale(): Int {
            try {
                return qualifierRegex.find(this)?.groupValues?.get(1)?.toInt() ?: DEFAULT_SCALE
            } catch (e: NumberFormatException) {}
            return 0
        }
    }

    // Maps the screen density to the scale of the resource images
    private val screenScaleFactor: Int by lazy {
        // Buckets densityDpi into scales 1 to 4: for example, 320 gives 2 and 480 gives 3.
        val dpi = context.resources.displayMetrics.densityDpi
        when (dpi) {
            in 0 until 240 -> 1
            in 240 until 480 -> 2
            in 480 until 640 -> 3
            else -> 4
        }
    }

    val imageResMap: Map<String, ImageIndex> by lazy {
        val map = mutableMapOf<String, ImageIndex>()

        dataFiles.forEach { dataFile ->
            val imageListFile = dataFile.getFile("images.json")

            if (imageListFile.exists() && imageListFile.isFile) {
                InputStreamReader(FileInputStream(imageListFile)).use {
                    val imageMap = Gson().fromJson<Map<String, String>>(it,
                            object : TypeToken<Map<String, String>>(){}.type)

                    // Strips "/resource.zip" and anything after it. If the URL lacks that suffix,
                    // the whole URL is used as the root.
                    dataFile.url.substringBeforeLast("/resource.zip").let { root ->
                        imageMap.forEach { (imageName, qualifierString) ->
                            map[imageName] = ImageIndex(root, imageName, qualifierString)
                        }
                    }
                }
            }
        }

        map
    }
}
