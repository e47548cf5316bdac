/*
 * Maps license product data to an AccountInfo evaluated on each read. The id and name come from
 * the product code and the "product.id" property, each passed through Base16.btoi and rendered
 * with toString. The type falls back to "" when CONPLDISPNAME is null.
 */
package com.lanretro.nlt.internal.productinstance

import android.os.Build
import app.datafile.LicenseModel
import com.lanretro.crypto.t8.Base16
import com.lanretro.nlt.License
import java.util.Locale

internal class ProductLicenseProduct(private val productLicense: LicenseModel) : (() -> License.AccountInfo) {
    override fun invoke(): License.AccountInfo {
        return object : License.AccountInfo {
            override val id: String
                get() = Base16.btoi(productLicense.licenseInfo.getProductCode()).toString()
            override val name: String
                get() = Base16.btoi(productLicense.properties.getProperty("product.id")).toString()
            override val type: String
                get() = productLicense.licenseInfo.getStringValue("CONPLDISPNAME") ?: ""
            /**
             * Below API 24 only the single configuration locale exists, and from API 24 the first
             * entry of the locale list is used. Locale.US keeps uppercasing independent of the
             * device locale, so "it" becomes "IT" rather than a dotted-I form.
             */
            override val status: String
                get() =
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        (productLicense.context.resources.configuration.locale.language.uppercase(Locale.US))
                    } else {
                        (productLicense.context.resources.configuration.locales[0].language.uppercase(Locale.US))
                    }
        }
    }
}
