/*
 * Predicate that keeps any name containing the case-sensitive substring feature.configuration.
 */
package com.pritario.appsdk

/** Keeps names containing 'feature.configuration' */
internal object FeatureConfigurationKeyFilter : (String) -> Boolean {
    override fun invoke(name: String): Boolean = name.contains("feature.configuration")
}
