package com.pritario.appsdk

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.lifecycle.Transformations
import androidx.lifecycle.lifecycleScope

import app.home.ConflatedTaskRunner
import app.home.NavDrawerUpdater
import app.core.SafeLog
import com.pritario.safesearch.R

/**
 * This is the fragment class that controls the
 * nav drawer.
 */
internal class NavDrawerFragment : Fragment() {

    /**
     * ConflatedTaskRunner instance to launch
     */
    private val launcher = ConflatedTaskRunner()

    /**
     * Replaces the drawer sections with the given entry points, sorted in descending order.
     *
     * @param entryPoints entry points to add to drawer
     */
    fun refreshDrawer(entryPoints: Set<EntryPoint>) {
        // viewLifecycleOwner throws outside the view's lifetime, so callers must only refresh
        // while the view exists. The work is cancelled when the view is destroyed.
        launcher.launch(viewLifecycleOwner.lifecycleScope) {
            SafeLog.debug("NavDrawerFragment", "Refresh nav drawer")
            val t = childFragmentManager.beginTransaction()
            val args = Bundle()
            // EntryPoint must be comparable. This key must match the one NavDrawerSectionFragment
            // reads.
            args.putParcelableArrayList("ExtraEntryPoints", ArrayList(entryPoints.toList().sortedDescending()))
            // Replace drops the previous section fragment, so every refresh rebuilds the whole
            // list.
            t.replace(R.id.navdrawer_container, NavDrawerSectionFragment::class.java, args)
            t.commit()
        }
    }

    /**
     * creates the view for the nav drawer
     *
     * @param inflater layout inflater
     * @param container view group container
     * @param savedInstanceState
     * @return view
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_navdrawer_container, container, false)
    }

    /**
     * On view created
     *
     * @param view
     * @param savedInstanceState
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The bundle needs this class loader to unmarshal EntryPoint parcelables.
        arguments?.let { it.classLoader = EntryPoint::class.java.classLoader }
        // Missing arguments give an empty list, not a failure.
        val externalPoints = arguments?.getParcelableArrayList<EntryPoint>("ExtraEntryPoints") ?: ArrayList()
        // The set drops duplicate entry points.
        val entryPoints = mutableSetOf<EntryPoint>()
        entryPoints.addAll(externalPoints)

        // status of the nav drawer menu feature; only distinct changes reach the updater
        val feature = (requireContext().applicationContext as App).loadEntryPoints("NavDrawerMenu")

        // The observer is bound to the view lifecycle. It is removed when the view is destroyed
        // and registered again on each new view.
        Transformations.distinctUntilChanged(feature).observe(
            viewLifecycleOwner,
            NavDrawerUpdater(
                this,
                entryPoints,
                externalPoints
            ))
        // Fills the drawer now instead of waiting for the first status emission.
        refreshDrawer(entryPoints)
    }

    companion object
}
