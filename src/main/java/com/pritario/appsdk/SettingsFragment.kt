/*
 * Shows the settings screen by watching the app's "Settings" entry points and, on each new list,
 * replacing the child SettingsListFragment with one built from that list. The observer is bound to
 * the view lifecycle, and each refresh goes through taskRunner.launch in the view's lifecycle
 * scope.
 */
package com.pritario.appsdk

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import app.home.ConflatedTaskRunner
import app.core.SafeLog
import com.pritario.safesearch.R

class SettingsFragment : Fragment()
{
	/**
	 * One runner per fragment instance, shared by every refresh this fragment launches.
	 */
	private val taskRunner = ConflatedTaskRunner()
	
	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?
	{
		return inflater.inflate(R.layout.fragment_navdrawer_container, container, false)
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?)
	{
		super.onViewCreated(view, savedInstanceState)

		// The cast throws ClassCastException if the application object is not an App.
		val app = requireContext().applicationContext as App
		// Entry points of the "Settings" group; the trailing arguments take their defaults
		app.loadEntryPoints("Settings").observe(viewLifecycleOwner, Observer {
			SafeLog.debug(TAG, "New settings: $it")

			taskRunner.launch(viewLifecycleOwner.lifecycleScope) {
				SafeLog.debug(TAG, "Refresh settings: $it")
				val trans = childFragmentManager.beginTransaction()
				val args = Bundle()
				// Bundle holds parcelable lists only as ArrayList; SettingsListFragment reads it
				// back under the same "EntryPoints" key.
				args.putParcelableArrayList("EntryPoints", ArrayList(it))
				// replace drops whatever list fragment was in navdrawer_container, so repeated
				// emissions do not stack lists.
				trans.replace(R.id.navdrawer_container, SettingsListFragment::class.java, args)
				trans.commit()
			}
		})
	}
	
	companion object
	{
		private const val TAG = "SettingsFragment"
	}
}
