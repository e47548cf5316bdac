/*
 * Default ordering for loadEntryPoints: EntryPoint's natural order reversed, so the largest entry
 * point comes first.
 */
package com.pritario.appsdk

object EntryPointsSorter : Function1<List<EntryPoint>, List<EntryPoint>> {
    override fun invoke(entryPoints: List<EntryPoint>): List<EntryPoint> {
        return entryPoints.sortedDescending()
    }

}
