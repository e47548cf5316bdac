package com.pritario.appsdk

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment

import com.pritario.safesearch.R
import com.pritario.safesearch.createFragment

/**
 * Nav drawer section fragment
 *
 * adds new entry points to drawer, while preserving existing content on
 * configuration change
 */
internal class NavDrawerSectionFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_navdrawer_sections, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // On recreation the fragment manager restores the child fragments itself, and adding them
        // again would duplicate every entry.
        if (savedInstanceState == null) {
            // Needed before reading EntryPoint parcelables from the bundle.
            arguments?.let { it.classLoader = EntryPoint::class.java.classLoader }
            val entryPoints = (arguments?.getParcelableArrayList<EntryPoint>("ExtraEntryPoints"))
            // only start a transaction when there is at least one entry point
            if (!entryPoints.isNullOrEmpty()) {
                val t = childFragmentManager.beginTransaction()

                // for each entry point
                // create the fragment and add it with the transaction
                entryPoints.forEach { entryPoint ->
                    val pairs = arrayOf<Pair<String, Any?>>(Pair("spec", entryPoint.spec))
                    val fr = childFragmentManager.createFragment(entryPoint.fragmentName, bundleOf(*pairs))
                    // Fragments are added in list order, which the parent sorted descending. The
                    // tag allows later lookup by name.
                    t.add(R.id.navigation_drawer_list, fr, entryPoint.fragmentTag)
                }
                // One commit for all adds, so the sections appear together.
                t.commit()
            }
        }
    }
}
