package app.di

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import app.datafile.ProductCoreData
import app.datafile.ProductLicense

class ProductCoreDataForwarder(private val liveData: MediatorLiveData<ProductLicense>,
                               private val licensing: LicensingClient) : Observer<ProductCoreData> {
    override fun onChanged(productCoreData: ProductCoreData) {
        // Every change builds a new ProductLicense from the licensing client's context and that
        // data.
        liveData.l(ProductLicense(licensing.context, productCoreData))
    }
}
