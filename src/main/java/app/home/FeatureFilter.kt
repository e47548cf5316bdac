/*
 * Ignores its input and returns the app's features whose ids are in featureIds, or every feature
 * when featureIds is empty.
 */
package app.home

import androidx.arch.core.util.Function

import com.pritario.appsdk.App
import com.pritario.appsdk.Feature

internal class FeatureFilter<I, O>(private val app: App, private val featureIds: Set<String>) : Function<Boolean, List<Feature>>
{
    override fun apply(input: Boolean?): List<Feature>? =
        app.features.filter { featureIds.isEmpty() || featureIds.contains(it.featureId) }
            .toList()

}
