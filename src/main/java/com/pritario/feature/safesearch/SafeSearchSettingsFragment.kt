/*
 * Shows the safe-search settings page as a list of tiles and reacts to the switches and buttons
 * inside them. onCreateView attaches the adapter and opens the history database. onViewCreated
 * then observes entitlement to show or hide the page, setup status to fill setupNotDone, and the
 * view model's tile list, which it pushes into the adapter. While binding, each switch and button
 * gets the tile's extraId as its tag and this fragment as its listener, so onCheckedChanged and
 * onClick route on that tag. Switch states are stored through the feature's safe-search
 * preferences.
 */
package com.pritario.feature.safesearch

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CompoundButton
import android.widget.Switch
import android.widget.Toast
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.core.SafeLog
import app.analytics.adobe.AnalyticsGateway
import app.browser.detect.SafeSearchHelper
import app.browser.detect.SafeSearchNotifier
import app.browser.detect.SafeSearchSettingsViewModel
import app.browser.detect.SafeSearchUtils
import app.browser.detect.SearchHistoryDatabase
import com.pritario.appsdk.EntryPointFragment
import com.pritario.appsdk.FeatureStatus
import com.pritario.safesearch.R
import com.pritario.widgets.CardListSpec2
import com.pritario.widgets.TileSpec2

/**
 * The settings page for safe search.
 */
class SafeSearchSettingsFragment : EntryPointFragment(), CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    /**
     * Assigned in onViewCreated. The listener methods read it, and tiles only arrive through this
     * view model's LiveData, so no switch or button can call back before it is set.
     */
    internal lateinit var viewModel: SafeSearchSettingsViewModel
    /**
     * Starts empty and is handed to the card list before any data exists; the settingsTiles
     * observer replaces its items.
     */
    private val settingsAdapter = SettingsAdapter(listOf())
    /**
     * Opened in onCreateView with the application context. onClick deletes history through it, and
     * the adapter reads its history size to enable or disable the clear button.
     */
    private lateinit var safeSearchDb: SearchHistoryDatabase

    /**
     * Set by the setup observer in onViewCreated. It is true whenever the reported status is
     * anything other than DONE, null included, and while true a tap on the browsers tile opens
     * PromoActivity instead of the permission flow.
     */
    private var setupNotDone = false

    /**
     * Works in two passes keyed on the tag set in onBindViewHolder. The first pass gives feedback
     * (notification, toast, analytics) and the second stores the new state. A tag matching neither
     * title id does nothing. If the feature or its preferences can't be found, the feedback still
     * runs but nothing is saved.
     */
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        val toggleTag: Any? = buttonView?.tag
        val tag: Any? = buttonView?.tag
        if (tag == R.string.safesearch_settings_searchbar_title) {
            if (isChecked) {
                val applicationContext = requireContext()
                // Turning the search bar on posts its notification right away, and turning it off
                // cancels it.
                SafeSearchNotifier().showSearchNotification(applicationContext)
                Toast.makeText(applicationContext, R.string.toast_add_searchbar, 1).show()
                AnalyticsGateway()
                AnalyticsGateway.ActionTracker().trackAction("settings:safesearch:search bar switched on")
            } else {
                val notificationManager = requireContext().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                // NotificationManager cancels only a notification posted with exactly this tag and
                // id pair.
                notificationManager.cancel("SearchBarNotification", 1010)
                AnalyticsGateway()
                AnalyticsGateway.ActionTracker().trackAction("settings:safesearch:search bar switched off")
            }
        } else if (tag == R.string.safesearch_settings_browsers_title) {
            if (isChecked) {
                // Only enabling the browser switch shows a toast; disabling it is silent.
                Toast.makeText(requireContext(), R.string.toast_safe_search_browser_enabled, 1).show()
            }

        }
        if (toggleTag == R.string.safesearch_settings_browsers_title) {
            // The feature is looked up again on each toggle, so a null result simply skips the
            // save.
            val safeSearchFeatureFinder = SafeSearchHelper.instance.findSafeSearchFeature(viewModel.app)
            if (safeSearchFeatureFinder != null) {
                val safeSearchSimpleDetector = safeSearchFeatureFinder.safeSearchPreferences
                if (safeSearchSimpleDetector != null) {
                    safeSearchSimpleDetector.setBrowserEnabled(isChecked)
                }
            }
        } else if (toggleTag == R.string.safesearch_settings_searchbar_title) {
            val safeSearchFeatureFinder2 = SafeSearchHelper.instance.findSafeSearchFeature(viewModel.app)
            if (safeSearchFeatureFinder2 != null) {
                val safeSearchSimpleDetector2 = safeSearchFeatureFinder2.safeSearchPreferences
                if (safeSearchSimpleDetector2 != null) {
                    // The search-bar state is written directly into the preferences'
                    // SharedPreferences under "searchbar", with an asynchronous apply. The browser
                    // state instead goes through setBrowserEnabled.
                    safeSearchSimpleDetector2.sharedPreferences.edit().putBoolean("searchbar", isChecked).apply()
                }
            }
        }
    }

    /**
     * Buttons are dispatched by the extraId tag set during binding. The card's icon is matched
     * separately by view id, in a check that runs after the tag checks.
     */
    override fun onClick(view: View) {
        val tag: Any? = view.tag
        if (tag == R.string.safesearch_settings_widget_title) {
            SafeSearchWidgetInstructionDialog()
                    .show(childFragmentManager, "safe_search_widget_dialog")

            AnalyticsGateway()
            AnalyticsGateway.ActionTracker()
                    .trackAction("settings:safesearch:add widget clicked")
        } else if (tag == R.string.safesearch_settings_browsers_title) {
            // Incomplete setup takes priority, so the promo screen opens even when the browser is
            // supported. With setup done and the browser unsupported, the rationale intent is
            // started only if one is returned; otherwise the tap does nothing.
            if (setupNotDone)
                startActivity(Intent(requireContext(), PromoActivity::class.java))
            else if (!viewModel.isBrowserSupported()) {
                SafeSearchUtils().createPermissionRationaleIntent(requireContext())?.let {
                    startActivity(it)
                }

            }
        } else if (tag == R.string.safesearch_settings_shortcut_title) {
            SafeSearchNotifier().addSearchShortcut(requireContext())
            // Before API 26 a toast follows the shortcut request. From API 26 on, no toast is
            // shown.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                Toast.makeText(requireContext(), R.string.toast_add_shortcut, 1).show()
            }

            AnalyticsGateway()
            AnalyticsGateway.ActionTracker()
                    .trackAction("settings:safesearch:add shortcut clicked")
        } else if (tag == R.string.safesearch_settings_clear_history) {
            SafeLog.debug("SafeSearchSettingsFragment", "Clearing safe search history")
            SafeLog.debug("SafeSearchDB", "Deleting all record")
            // Remove every row of the history table, then close the database
            safeSearchDb.writableDatabase.let {
                // The writable handle is stored on the database object so the close call below
                // acts on the same connection that ran the delete.
                safeSearchDb.database = it
                it.delete(
                        "history",
                        "1",
                        null
                )
                safeSearchDb.database!!.close()
            }
            // History is read again after the delete. When it is empty, this button is disabled
            // and loses its listener, matching what onBindViewHolder does for an empty history.
            var size = safeSearchDb.history.size
            if (size < 1) {
                view.isEnabled = false
                view.isClickable = false
                view.setOnClickListener(null)
            }
        }
        // This listener was registered on the card list in onViewCreated, so it is matched by view
        // id rather than by tag.
        if (view.id == R.id.card_icon) {
            SafeSearchSettingsTooltipPopup()
                    .show(childFragmentManager, "safesearch_tooltip_popup")
        }
    }

    /**
     * Attaches the still-empty adapter and opens the history database before returning the view,
     * so both exist by the time onViewCreated starts observing data.
     */
    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        val inflate: View = inflater.inflate(
                R.layout.fragment_safesearch_settings,
                container,
                false
        )
        (inflate.findViewById(R.id.safe_search_settings_card_tile_list) as CardListSpec2).setAdapter(
                settingsAdapter
        )
        safeSearchDb = SearchHistoryDatabase(requireContext().applicationContext)
        return inflate
    }

    /**
     * Registers three observers tied to the view lifecycle, so they stop when the view is
     * destroyed. Entitlement toggles the page's visibility, setup status feeds setupNotDone, and
     * the tile list drives the adapter. The view model is obtained before the tile observer, which
     * reads it.
     */
    override fun onViewCreated(
            view: View,
            savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)

        val safeSearchFeatureFinder = SafeSearchHelper.instance.findSafeSearchFeature(requireContext())
        if (safeSearchFeatureFinder != null) {
            val entitle: LiveData<*>? = safeSearchFeatureFinder.entitlement
            // The observer is given the root view, so the entitlement value shows or hides the
            // whole page.
            entitle?.observe(this.viewLifecycleOwner, EntitlementObserver(view))

        }
        val safeSearchFeatureFinder2 = SafeSearchHelper.instance.findSafeSearchFeature(requireContext())
        if (safeSearchFeatureFinder2 != null) {
            val setupStat: LiveData<*>? = safeSearchFeatureFinder2.setup
            setupStat?.observe(viewLifecycleOwner, Observer<Any?> {
                // A null value or any status other than DONE marks setup as not done.
                val setupStatus = it as FeatureStatus.Setup?
                setupNotDone = (setupStatus != FeatureStatus.Setup.DONE)
            })
        }

        // Resolved through this fragment's own ViewModelStore, so the view model survives
        // configuration changes together with the fragment.
        viewModel = ViewModelProvider(
                this.viewModelStore,
                this.defaultViewModelProviderFactory
        ).get(SafeSearchSettingsViewModel::class.java)

        requireView().findViewById<CardListSpec2>(R.id.safe_search_settings_card_tile_list)
                .setIconClickListener(this)
        viewModel.settingsTiles.observe(viewLifecycleOwner, Observer {
            settingsAdapter.items = it
            // notifyDataSetChanged rebinds every tile. That also refreshes each switch state and
            // whether the clear button is enabled.
            settingsAdapter.notifyDataSetChanged()
            // Each time tiles arrive for an unsupported browser, the stored browser setting is
            // forced to false.
            if (!viewModel.isBrowserSupported()) {
                val safeSearchFeatureFinder = SafeSearchHelper.instance.findSafeSearchFeature(this.requireContext())
                if (safeSearchFeatureFinder != null) {
                    val safeSearchSimpleDetector = safeSearchFeatureFinder.safeSearchPreferences
                    safeSearchSimpleDetector?.setBrowserEnabled(false)
                }
            }
        })
    }

    /**
     * Declared inner so it can read safeSearchDb and pass the fragment itself as the listener for
     * switches and buttons.
     */
    inner class SettingsAdapter(var items: List<SafeSearchSettingsViewModel.SettingsTile>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount(): Int = items.size

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = items[position]
            // Holders are marked non-recyclable, so a bound row's view is not reused for another
            // tile.
            holder.setIsRecyclable(false)
            (holder as TileViewHolder).apply {
                item.isChecked?.let {
                    // The listener is removed before the checked state is set, so binding does not
                    // call onCheckedChanged and fire toasts, notifications or preference writes.
                    // It is restored after the tag is set.
                    tileView.setToggleOnCheckedChangeListener(null)
                    tileView.setToggleChecked(it)
                    // The tag is the tile's extraId, which onCheckedChanged compares with string
                    // resource ids.
                    tileView.findViewById<Switch>(R.id.naw_tile_switch).tag = item.extraId
                    tileView.setToggleOnCheckedChangeListener(this@SafeSearchSettingsFragment)
                }

                item.titleResId?.let {
                    tileView.setTitle(it)
                }

                item.subtitleResId?.let {
                    tileView.setSubtitle(it)
                }

                item.buttonResId?.let {
                    tileView.setButtonText(it)
                    tileView.findViewById<Button>(R.id.naw_tile_button).tag = item.extraId
                    tileView.setButtonClickListener(this@SafeSearchSettingsFragment)
                }

                item.actionButtonResId?.let {
                    tileView.setActionButtonText(it)
                    tileView.findViewById<Button>(R.id.naw_tile_button2).tag = item.extraId
                    // The clear action is enabled only while history has at least one row. For
                    // example, size 0 disables it and drops the listener, while size 3 enables it
                    // with this fragment as listener.
                    var size = safeSearchDb.history.size
                    if (size < 1) {
                        tileView.setActionButtonEnabled(false)
                        tileView.setActionButtonClickListener(null)
                    } else {
                        tileView.setActionButtonEnabled(true)
                        tileView.setActionButtonClickListener(this@SafeSearchSettingsFragment)
                    }
                }
            }
        }

        /**
         * Every tile uses one layout. TileViewHolder casts the layout's root to TileSpec2, so that
         * root must be this widget.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
                TileViewHolder(LayoutInflater.from(parent.context)
                        .inflate(
                                R.layout.layout_naw_list_item_tile_spec2,
                                parent,
                                false
                        ))
    }

    class TileViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The cast throws ClassCastException if the inflated root is not a TileSpec2.
         */
        val tileView = itemView as TileSpec2
    }

    /**
     * Shows the view only when the value is an Entitlement whose ordinal is 0. A null value or any
     * other constant hides it with GONE. A non-null value of another type makes the cast throw
     * ClassCastException.
     */
    class EntitlementObserver(val view: View) : Observer<Any?> {
        override fun onChanged(t: Any?) {
            val entitlement = t as FeatureStatus.Entitlement?
            if (entitlement != null) {
                if (entitlement.ordinal == 0) {
                    view.visibility = View.VISIBLE
                    return
                }
            }
            view.visibility = View.GONE
        }
    }

    companion object

}
