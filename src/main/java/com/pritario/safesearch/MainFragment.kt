/*
 * Shows the standalone main screen. Once the fragment is resumed, it asks the App to load
 * "Standalone" entry points filtered to "MainUI". It suspends until the observer delivers them,
 * then places the first entry point's fragment into main_container.
 */
package com.pritario.safesearch

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.commit
import androidx.lifecycle.lifecycleScope
import app.link.ContinuationObserver
import com.pritario.appsdk.App
import com.pritario.appsdk.EntryPoint
import kotlin.coroutines.suspendCoroutine

class MainFragment : Fragment() {
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = inflater.inflate(R.layout.fragment_main, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The block starts only once the lifecycle reaches RESUMED and is paused whenever the
        // lifecycle drops below that state.
        lifecycleScope.launchWhenResumed {
            // The cast throws ClassCastException if the application object is not an App.
            val app = requireContext().applicationContext as App
            val liveData = app.loadEntryPoints("Standalone", setOf("MainUI"))
            // Suspend until the observer delivers the entry points
            val entryPoints = suspendCoroutine<List<EntryPoint>> { continuation ->
                liveData.observeForever(ContinuationObserver(continuation, liveData))
            }

            // Only the first entry point is shown. An empty list leaves main_container untouched.
            entryPoints.firstOrNull()?.let { entryPoint ->
                childFragmentManager.commit {
                    replace(
                        R.id.main_container,
                        childFragmentManager.createFragment(entryPoint.fragmentName, Bundle()),
                        entryPoint.fragmentTag
                    )
                }
            }
        }
    }
}
