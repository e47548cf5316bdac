/*
 * Maps an entitlement to true only when it is ENABLED or DISABLED; any other value, or null, gives
 * false. The filter is shared through the static instance.
 */
package app.home

import androidx.arch.core.util.Function

import com.pritario.appsdk.FeatureStatus.Entitlement
import com.pritario.appsdk.FeatureStatus.Entitlement.DISABLED
import com.pritario.appsdk.FeatureStatus.Entitlement.ENABLED

internal class EntitlementFilter<I, O> : Function<Entitlement, Boolean>
{
    override fun apply(input: Entitlement?) = input == ENABLED || input == DISABLED

    companion object
    {
        @JvmField
        val instance : Function<Entitlement, Boolean> = EntitlementFilter<Any, Any>()
    }
}
