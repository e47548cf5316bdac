/*
 * Callback whose completion refreshes ProductCoreModel's product core data using the application
 * context rather than the given context.
 */
package app.datafile

import android.content.Context
import app.license.util.Callback
import com.lanretro.nlt.internal.productinstance.ProductCoreModel

internal class ProductInitializer(
    private val context: Context
) : Callback {

    override fun onComplete() {
        ProductCoreModel.refreshProductCoreData(context.applicationContext)
    }
}
