package app.datafile

import android.content.Context
import com.lanretro.drm.malt.license.LicenseInfo
import com.lanretro.nlt.License
import java.util.Properties

/**
 * What the ProductLicense* parts read from the licence they describe. [ProductLicense] is one and
 * hands itself to each part.
 */
internal interface LicenseModel {
    val context: Context
    val licenseInfo: LicenseInfo
    val properties: Properties
    /** The partner's product info; its name is the vendor the partner id falls back to. */
    val product: License.ProductInfo
}
