/*
 * An Observer taking a nullable ProductCoreData whose onChanged throws NullPointerException on
 * every call, whether or not the value is null.
 */
package app.di

import androidx.lifecycle.Observer
import app.datafile.ProductCoreData

class ThrowingCoreDataObserver : Observer<ProductCoreData> {
    override fun onChanged(productCoreData: ProductCoreData?) {
        throw NullPointerException()
    }
}
