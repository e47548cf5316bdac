/*
 * Builds a settings page from the EntryPoint list in its arguments: each entry names a fragment
 * class and carries a spec, and one such fragment is created per entry and added to the settings
 * container.
 */
package com.pritario.appsdk

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.pritario.safesearch.R
import com.pritario.safesearch.createFragment

class SettingsListFragment : Fragment()
{
	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.fragment_settings, container, false)

	override fun onViewCreated(view: View, savedInstanceState: Bundle?)
	{
		super.onViewCreated(view, savedInstanceState)

		// The Bundle needs this class loader to unparcel EntryPoint objects.
		arguments?.classLoader = EntryPoint::class.java.classLoader

		val list = arguments?.getParcelableArrayList<EntryPoint>("EntryPoints")
		// A missing or empty list leaves the container empty and starts no transaction.
		if ((list == null) || list.isEmpty())
		{
			return
		}

		val trans = childFragmentManager.beginTransaction()
		list.forEach {
			// Creates the entry point's fragment with its spec as arguments
			val frag = childFragmentManager.createFragment(it.fragmentName, bundleOf("spec" to it.spec))
			trans.add(R.id.fragment_settings_container, frag)
		}
		// One commit adds all fragments, in list order.
		trans.commit()
	}
}
