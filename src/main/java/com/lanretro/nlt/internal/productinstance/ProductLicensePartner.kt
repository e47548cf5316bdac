/*
 * Exposes vendor data as a ProductInfo whose getters read the LicenseModel on every access.
 * License-info values are preferred, with the model's properties as fallback.
 */
package com.lanretro.nlt.internal.productinstance

import app.datafile.LicenseModel
import com.lanretro.nlt.License

internal class ProductLicensePartner(private val productLicense: LicenseModel) : () -> License.ProductInfo {
    override fun invoke(): License.ProductInfo {
        return object : License.ProductInfo {
            override val id: String
                get() = (listOf(
                        productLicense.licenseInfo.getStringValue("VENDORID"),
                        productLicense.product.name
                ).firstOrNull { !it.isNullOrEmpty() } ?: "")
                        .let {
                            // A chosen value of "0" becomes "". So a VENDORID of "0" yields ""
                            // without consulting the product name, because firstOrNull already
                            // accepted it as non-empty.
                            if (it != "0") it else ""
                        }
            override val name: String
                get() = productLicense.properties.getProperty("vendor.id")
            override val type: String
                get() = productLicense.let {
                    val type = it.licenseInfo.getStringValue("PUID")

                    // A null or empty PUID falls back to the "puid" property. If that is also
                    // null, the trailing elvis returns "".
                    if (type.isNullOrEmpty()) {
                        it.properties.getProperty("puid")
                    } else {
                        type
                    }
                } ?: ""
        }
    }
}
