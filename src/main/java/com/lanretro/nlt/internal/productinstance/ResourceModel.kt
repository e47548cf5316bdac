/*
 * Exposes the resource files from the core data and creates the image and string lookups lazily,
 * each one on first access.
 */
package com.lanretro.nlt.internal.productinstance

import android.content.Context
import app.datafile.DataFile
import app.datafile.ProductCoreData

class ResourceModel(context: Context, productCoreData: ProductCoreData) {
    val dataFiles: List<DataFile> = productCoreData.resourceFiles
    val imageResource by lazy { ImageResource(context, dataFiles) }
    val stringResource by lazy { StringResource(dataFiles) }
}
