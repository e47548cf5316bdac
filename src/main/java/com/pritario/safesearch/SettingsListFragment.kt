/*
 * Shows the settings list. It reads the entry points passed in its arguments and, in a single
 * transaction, adds one child fragment per entry point to fragment_settings_container. Each child
 * is created from the entry point's fragment name, with a bundle holding its spec.
 */
package com.pritario.safesearch

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.commit
import com.pritario.appsdk.EntryPoint

class SettingsListFragment : Fragment() {
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = inflater.inflate(R.layout.fragment_settings, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The class loader is set before reading, so the EntryPoint parcelables are unmarshalled
        // with a loader that knows that class.
        arguments?.classLoader = EntryPoint::class.java.classLoader
        // Missing arguments or a missing key skip the whole setup.
        arguments?.getParcelableArrayList<EntryPoint>("EntryPoints")?.let { entryPoints ->
            if (entryPoints.isEmpty()) {
                // An empty list returns early, so no transaction is committed.
                return
            }

            childFragmentManager.commit {
                // add (not replace) stacks the fragments in the same container in list order.
                entryPoints.forEach {
                    val fragment =
                        childFragmentManager.createFragment(
                            it.fragmentName,
                            bundleOf("spec" to it.spec)
                        )

                    add(
                        R.id.fragment_settings_container,
                        fragment
                    )
                }
            }
        }
    }
}
