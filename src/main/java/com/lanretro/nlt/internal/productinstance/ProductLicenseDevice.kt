/*
 * Supplies a PartnerInfo whose title is the license's device id value and whose subtitle is an
 * Android ID hash from LicenseUtil, with null becoming an empty string. Both values are read again
 * on every access.
 */
package com.lanretro.nlt.internal.productinstance

import app.datafile.LicenseModel
import app.license.util.LicenseUtil
import com.lanretro.nlt.License

internal class ProductLicenseDevice(private val productLicense: LicenseModel) : (() -> License.PartnerInfo) {
    override fun invoke(): License.PartnerInfo {
        return object : License.PartnerInfo {
            override val title: String
                get() = productLicense.licenseInfo.getDeviceIdValue() ?: ""
            override val subtitle: String
                get() = LicenseUtil.getAndroidIdHash(productLicense.context) ?: ""
        }
    }
}
