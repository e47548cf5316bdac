/*
 * Data class pairing an optional navigation destination with an optional entry point.
 */
package app.home

import androidx.navigation.NavDirections
import com.pritario.appsdk.EntryPoint

internal data class HomeDialog(val destination: NavDirections?, val entryPoint: EntryPoint?) {
    companion object
}
