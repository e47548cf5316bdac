package com.lanretro.nlt

import app.di.LicensingClient
import androidx.lifecycle.MutableLiveData
import app.datafile.ProductCoreData
import com.lanretro.nlt.internal.productinstance.AppConfigModel

/**
 * Loads feature settings asynchronously and posts the value to the given LiveData.
 */
suspend fun loadFeatureSettings(
    client: LicensingClient,
    productCoreData: ProductCoreData,
    featureResult: MutableLiveData<Map<String, String>>
) {
    // A new model is built from the client's context on each call. The map from getFeatureSetting
    // goes to featureResult through postValue.
    val model = AppConfigModel(client.context, productCoreData)
    val featureSetting = model.getFeatureSetting()
    featureResult.postValue(featureSetting)
}
