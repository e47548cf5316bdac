/*
 * Wraps the license info as a StateInfo. isActive mirrors isActive(), and isValid is the negation
 * of isValidityExpired(), both checked when read.
 */
package com.lanretro.nlt.internal.productinstance

import app.datafile.LicenseModel
import com.lanretro.nlt.License

internal class ProductLicenseState(private val productLicense: LicenseModel): (() -> License.StateInfo) {
    override fun invoke(): License.StateInfo {
        return object : License.StateInfo {
            override val isActive: Boolean
                get() = productLicense.licenseInfo.isActive()
            override val isValid: Boolean
                get() = !productLicense.licenseInfo.isValidityExpired()
        }
    }
}
