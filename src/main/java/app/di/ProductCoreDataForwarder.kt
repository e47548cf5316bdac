/*
 * Observes ProductCoreData and turns each update into a ProductLicense, built with the licensing
 * client's context, then sets it as the mediator's value, replacing the previous license.
 */
package app.di

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import app.datafile.ProductCoreData
import app.datafile.ProductLicense
import com.lanretro.nlt.License

class ProductCoreDataForwarder(private val liveData: MediatorLiveData<License>,
                               private val licensing: LicensingClient) : Observer<ProductCoreData> {
    override fun onChanged(productCoreData: ProductCoreData) {
        liveData.value = ProductLicense(licensing.context, productCoreData)
    }
}
