/*
 * Observes ProductCoreData and, for each change, launches a coroutine on GlobalScope whose body is
 * empty.
 */
package app.di

import androidx.lifecycle.Observer
import app.datafile.ProductCoreData
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class CoreDataLaunchObserver : Observer<ProductCoreData> {
    override fun onChanged(productCoreData: ProductCoreData) {
        GlobalScope.launch {
        }
    }
}
