/*
 * Function whose apply throws NullPointerException whatever its input.
 */
package app.home

import androidx.arch.core.util.Function

import com.pritario.appsdk.Feature

internal class NullFunctionA<I, O> : Function<Boolean, List<Feature>> {
    override fun apply(input: Boolean?): List<Feature> {
        throw NullPointerException()
    }
}
