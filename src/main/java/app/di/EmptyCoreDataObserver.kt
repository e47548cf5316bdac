/*
 * An Observer of ProductCoreData whose onChanged throws NullPointerException on every call,
 * whatever value arrives.
 */
package app.di

import androidx.lifecycle.Observer
import app.datafile.ProductCoreData

class EmptyCoreDataObserver : Observer<ProductCoreData> {
    override fun onChanged(productCoreData: ProductCoreData) {
        throw NullPointerException()
    }
}
