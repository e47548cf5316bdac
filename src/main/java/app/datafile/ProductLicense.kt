package app.datafile

import android.content.Context
import com.lanretro.drm.malt.license.LicenseInfo
import com.lanretro.nlt.License
import com.lanretro.nlt.internal.productinstance.ProductCoreModel
import java.util.Properties

internal open class ProductLicense(
    private val context: Context,
    productCoreData: ProductCoreData
) : License {

    companion object {
        private fun ProductLicense.isFreemium(): Boolean {
            // toInt keeps only the low 32 bits of the stored long.
            val skuType: Int = licenseInfo.getLongValue("SKUPLICENSETYPE").toInt()
            val freemiumValue = LicenseInfo.SasSkupLicenseType.FREEMIUM.value
            // This is a bit test, so other licence-type bits may be set alongside the freemium
            // bit.
            return skuType and freemiumValue == freemiumValue
        }
    }

    constructor(context: Context) : this(
        context,
        ProductCoreModel(context).productCoreData
    )

    /**
     * The reference is read once at construction. A later reassignment of
     * productCoreData.licenseInfo is not seen here.
     */
    private val licenseInfo = productCoreData.licenseInfo

    /**
     * NONE does no locking, so concurrent first access may run an initializer more than once.
     */
    private val properties: Properties by lazy(LazyThreadSafetyMode.NONE) {
        licenseModelProperties()
    }

    private val user by lazy(LazyThreadSafetyMode.NONE) { licenseModelUser(this) }
    private val partner by lazy(LazyThreadSafetyMode.NONE) { licenseModelPartner(this) }
    private val sku by lazy(LazyThreadSafetyMode.NONE) { licenseModelSku(this) }
    private val product by lazy(LazyThreadSafetyMode.NONE) { licenseModelProduct(this) }
    private val device by lazy(LazyThreadSafetyMode.NONE) { licenseModelDevice(this) }
    private val seat by lazy(LazyThreadSafetyMode.NONE) { licenseModelSeat(this) }
    private val state by lazy(LazyThreadSafetyMode.NONE) { licenseModelState(this) }
    private val paidState by lazy(LazyThreadSafetyMode.NONE) { licenseModelPaidState(this) }

    override fun getProduct(): License.ProductInfo = product

    override fun getPartner(): License.PartnerInfo = partner

    override fun getSubscription(): License.SubscriptionInfo = sku

    override fun getFeature(): License.FeatureInfo = device

    override fun getSeat(): License.SeatInfo = seat

    override fun getState(): License.StateInfo = state

    /**
     * Order matters. Activation, kill and expiry are checked before status. A status-0 licence in
     * post-activation grace counts as Expired, and any status other than 0 or 1 falls back to
     * FreshInstalled.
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
