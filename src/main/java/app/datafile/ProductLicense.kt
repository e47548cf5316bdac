/*
 * Implements License over a ProductCoreData snapshot, exposing its LicenseInfo and building each
 * info section lazily on first access by constructing a helper with this license and invoking it.
 * computeProductState maps the LicenseInfo flags and status to a License.ProductState, using a
 * bitmask test on the SKU license type to tell freemium from trial.
 */
package app.datafile

import android.content.Context
import com.lanretro.drm.malt.license.LicenseInfo
import com.lanretro.nlt.License
import com.lanretro.nlt.internal.productinstance.ProductCoreModel
import com.lanretro.nlt.internal.productinstance.ProductLicenseDevice
import com.lanretro.nlt.internal.productinstance.ProductLicensePaidState
import com.lanretro.nlt.internal.productinstance.ProductLicensePartner
import com.lanretro.nlt.internal.productinstance.ProductLicenseProduct
import com.lanretro.nlt.internal.productinstance.ProductLicenseProperties
import com.lanretro.nlt.internal.productinstance.ProductLicenseSeat
import com.lanretro.nlt.internal.productinstance.ProductLicenseSku
import com.lanretro.nlt.internal.productinstance.ProductLicenseState
import com.lanretro.nlt.internal.productinstance.ProductLicenseUser
import java.util.Properties

internal open class ProductLicense(
    override val context: Context,
    productCoreData: ProductCoreData
) : License, LicenseModel {

    companion object {
        private fun ProductLicense.isFreemium(): Boolean {
            // The test passes only when every bit of the FREEMIUM value is set in the SKU type;
            // other set bits do not change the result.
            val skuType: Int = licenseInfo.getLongValue("SKUPLICENSETYPE").toInt()
            val freemiumValue = LicenseInfo.SasSkupLicenseType.FREEMIUM.value
            return skuType and freemiumValue == freemiumValue
        }
    }

    /**
     * Loads the product core data through a new ProductCoreModel built for this context.
     */
    constructor(context: Context) : this(
        context,
        ProductCoreModel(context).productCoreData
    )

    /**
     * Captured at construction, so a later reassignment of the data class's var licenseInfo is not
     * seen here.
     */
    override val licenseInfo: LicenseInfo = productCoreData.licenseInfo

    /**
     * NONE skips synchronization, so concurrent first access from several threads can run an
     * initializer more than once.
     */
    override val properties: Properties by lazy(LazyThreadSafetyMode.NONE) {
        ProductLicenseProperties()
    }

    // Each part is paired with the License member of its type.
    private val user by lazy(LazyThreadSafetyMode.NONE) { ProductLicenseUser(this)() }
    override val product: License.ProductInfo by lazy(LazyThreadSafetyMode.NONE) { ProductLicensePartner(this)() }
    override val subscription: License.SubscriptionInfo by lazy(LazyThreadSafetyMode.NONE) { ProductLicenseSku(this)() }
    override val account: License.AccountInfo by lazy(LazyThreadSafetyMode.NONE) { ProductLicenseProduct(this)() }
    override val partner: License.PartnerInfo by lazy(LazyThreadSafetyMode.NONE) { ProductLicenseDevice(this)() }
    override val feature: License.FeatureInfo by lazy(LazyThreadSafetyMode.NONE) { ProductLicenseSeat(this)() }
    override val state: License.StateInfo by lazy(LazyThreadSafetyMode.NONE) { ProductLicenseState(this)() }
    private val paidState by lazy(LazyThreadSafetyMode.NONE) { ProductLicensePaidState(this)() }

    /**
     * Checks run in order, so an unactivated license is FreshInstalled even if killed, and killed
     * wins over expired. Example: activated, not killed, not expired, status 0 and no
     * post-activation grace gives Premium; the same with grace gives Expired; a status other than
     * 0 or 1 falls to FreshInstalled.
     */
    open fun computeProductState(): License.ProductState {
        return when {
            !licenseInfo.isActivated -> License.ProductState.FreshInstalled
            licenseInfo.isKilled -> License.ProductState.Canceled
            licenseInfo.isExpired -> License.ProductState.Expired
            licenseInfo.status == 1 && isFreemium() -> License.ProductState.Freemium
            licenseInfo.status == 1 && !isFreemium() -> License.ProductState.Trial
            licenseInfo.status == 0 && licenseInfo.isPostActivationGrace -> License.ProductState.Expired
            licenseInfo.status == 0 -> License.ProductState.Premium
            else -> License.ProductState.FreshInstalled
        }
    }
}
