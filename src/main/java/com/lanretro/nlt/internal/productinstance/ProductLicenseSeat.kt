/*
 * Reports a FeatureInfo that is enabled only when SKUPLICENSETYPE equals 12330 or 12331.
 */
package com.lanretro.nlt.internal.productinstance

import app.datafile.LicenseModel
import com.lanretro.nlt.License

internal class ProductLicenseSeat(private val productLicense: LicenseModel) : (() -> License.FeatureInfo) {
    override fun invoke(): License.FeatureInfo {
        return object : License.FeatureInfo {
            /**
             * toInt keeps only the low 32 bits, so a Long outside Int range can wrap before the
             * comparison.
             */
            override val isEnabled: Boolean
                get() = productLicense.licenseInfo.getLongValue("SKUPLICENSETYPE").toInt() == 12330
                        || productLicense.licenseInfo.getLongValue("SKUPLICENSETYPE").toInt() == 12331
        }
    }
}
