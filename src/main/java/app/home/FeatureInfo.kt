/*
 * Describes one feature by id, icon, title, entry points and class name.
 */
package app.home

import com.pritario.appsdk.EntryPoint

interface FeatureInfo {
    val featureId: String
    val icon: Int
    val title: Int
    val entryPoints: List<EntryPoint>
    val featureClass: String
}
