package app.datafile

import com.lanretro.drm.malt.license.LicenseInfo
import com.lanretro.nlt.ProductInstance
import com.lanretro.nlt.internal.productinstance.ProductInstanceState

/**
 * Data showing a Product.
 */
data class ProductCoreData(
    /**
     * Product Instance of a product.
     */
    val productInstance: ProductInstance,

    /**
     * Downloaded resource data files.
     */
    val resourceFiles: List<DataFile>,

    /**
     * Downloaded application configuration data files.
     */
    val appConfigFiles: List<DataFile>,

    /**
     * LicenseInfo for the existing product.
     */
    var licenseInfo: LicenseInfo
) {
    /**
     * Computes the state of the product instance from the downloaded files.
     */
    fun computeState(): ProductInstanceState {
        // An empty instance is EMPTY whatever files exist.
        return when {
            productInstance.isEmpty -> ProductInstanceState.EMPTY
            // Only counts are compared, so too many files also gives PENDING, and files for the
            // wrong URLs still count as complete.
            productInstance.resourceUrls.size != resourceFiles.size -> ProductInstanceState.PENDING
            else -> {
                if (productInstance.appConfigUrls.size != appConfigFiles.size) {
                    ProductInstanceState.PENDING
                } else {
                    ProductInstanceState.COMPLETE
                }
            }
        }
    }
}
