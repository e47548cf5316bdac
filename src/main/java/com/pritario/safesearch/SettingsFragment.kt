/*
 * Shows the settings screen. It observes "Settings" entry points for the lifetime of the
 * fragment's view. Each update is handed to taskRunner together with the view's lifecycleScope,
 * 50L and launchWhenStarted. The task replaces the child list with a new SettingsListFragment
 * whose arguments carry the entry points.
 */
package com.pritario.safesearch

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.commit
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.lifecycleScope
import com.pritario.appsdk.App

class SettingsFragment : Fragment() {
    /**
     * One runner per fragment instance is shared by every update the observer delivers.
     */
    private val taskRunner = ConflatedTaskRunner()

    class EmptyHolder

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_vertical_container, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val app = requireContext().applicationContext as App
        val liveData = app.loadEntryPoints("Settings")
        // Observing with viewLifecycleOwner stops delivery when the view is destroyed. A recreated
        // view receives the latest value again.
        liveData.observe(viewLifecycleOwner) { entryPoints ->

            Log.d("SettingsFragment", "New settings: $entryPoints")

            // Refresh the settings list through the task runner once the view is started
            taskRunner.launchWith(
                viewLifecycleOwner.lifecycleScope, 50L,
                LifecycleCoroutineScope::launchWhenStarted
            ) {
                Log.d("SettingsFragment", "Refresh settings: $entryPoints")

                // replace removes the previous list fragment, so each refresh rebuilds the whole
                // list.
                childFragmentManager.commit {
                    val bundle = Bundle()
                    // The list is copied into an ArrayList, which putParcelableArrayList requires.
                    // SettingsListFragment reads it back under the same "EntryPoints" key.
                    bundle.putParcelableArrayList("EntryPoints", ArrayList(entryPoints))
                    replace(R.id.fragment_container, SettingsListFragment::class.java, bundle)
                }
            }
        }
    }
}
