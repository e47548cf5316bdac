package com.lanretro.nlt

import app.di.LicensingClient
import app.datafile.ProductCoreData
import c.s.y
import com.lanretro.nlt.internal.productinstance.AppConfigModel

/**
 * Loads feature settings asynchronously and posts the value to the given LiveData.
 */
suspend fun loadFeatureSettings(
    client: LicensingClient,
    productCoreData: ProductCoreData,
    featureResult: y<Map<String, String>>
) {
    // A new model is built from the client's context on each call. The map from getFeatureSetting
    // goes to featureResult through j.
    val model = AppConfigModel(client.context, productCoreData)
    val featureSetting = model.getFeatureSetting()
    featureResult.j(featureSetting)
}
