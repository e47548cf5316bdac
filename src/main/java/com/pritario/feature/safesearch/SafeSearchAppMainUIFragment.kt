/*
 * Shows the main safe search screen: a read-only search field that opens MainUISearchActivity, a
 * list of recent searches from SearchHistoryDatabase, and a one-time snackbar that leads to the
 * widget instruction dialog. onCreateView finds views and attaches listeners, while onResume
 * reloads the history and builds a new adapter each time the screen returns. historyList is filled
 * only in onResume and read by the list's click listener, so a tapped position indexes into the
 * list that was loaded last.
 */
package com.pritario.feature.safesearch

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.analytics.adobe.AnalyticsGateway.ActionTracker
import app.analytics.adobe.AnalyticsGateway
import app.browser.detect.SearchHistoryDatabase
import app.core.SafeLog
import app.theme.ThemeColorResolver
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.snackbar.SnackbarContentLayout
import com.pritario.safesearch.R

class SafeSearchAppMainUIFragment : Fragment() {
    private var recentSearchList: ListView? = null
    private var historyLabel: TextView? = null
    private var historyList: ArrayList<String>? = null
    private var appContext: Context? = null
    private var historyManager: SearchHistoryDatabase? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        SafeLog.debug(TAG, "onCreateView called")

        val root: View =
            inflater.inflate(R.layout.fragment_safe_search_app_main_ui, container, false)
        // Keeps the application context, which outlives the activity, for the history database and
        // preferences.
        appContext = requireActivity().applicationContext
        historyManager = SearchHistoryDatabase(appContext)
        val preferences = SafeSearchPreferences(appContext!!)

        val queryEditText: AutoCompleteTextView =
            root.findViewById<AutoCompleteTextView>(R.id.search_query_text_view)

        // The padding value is in pixels, not dp.
        queryEditText.setCompoundDrawablePadding(20)

        // Arguments are left, top, right, bottom, so the icon is drawn on the right side of the
        // field.
        queryEditText.setCompoundDrawablesWithIntrinsicBounds(
                0,
            0, R.drawable.ic_safesearch_white, 0
        )
        // Not focusable, so a tap does not raise the keyboard and the click listener opens the
        // search activity instead.
        queryEditText.setFocusable(false)

        queryEditText.setOnClickListener(
            View.OnClickListener {
                val intent =
                    Intent(
                        requireActivity(),
                        MainUISearchActivity::class.java
                    )
                intent.putExtra("is_launched_from", "Main UI")
                startActivity(intent)
            })
        historyLabel =
            root.findViewById<TextView>(R.id.safe_search_main_ui_history_static_text)

        recentSearchList =
            root.findViewById<ListView>(R.id.safe_search_recent_search_list)
        recentSearchList!!.setOnItemClickListener(AdapterView.OnItemClickListener { _, _, position, _ ->
            val query = historyList!![position]
            val intent = Intent(context, MainUISearchActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK
            intent.putExtra("SEARCH_STRING", query)
            intent.putExtra("is_launched_from", "History")
            SafeLog.debug(TAG, "History item clicked : $query")
            // The query is saved to history again before the search activity is launched.
            historyManager!!.saveSearchQuery(query)
            startActivity(intent)
        })


        // Show the widget hint only once.
        if (!preferences.sharedPreferences.getBoolean("widget", false)) {
            preferences
                .sharedPreferences
                .edit().putBoolean("widget", true).apply()
            val snackbar = Snackbar.make(
                requireActivity().findViewById(android.R.id.content),
                getString(R.string.widget_toast_text),
                Snackbar.LENGTH_LONG
            )
            val color = ThemeColorResolver.resolveColor(root, R.attr.textLinkColorLight)
            val layout = snackbar.view as ViewGroup
            // Takes the snackbar's first child as its content layout so the action button text can
            // use the theme's link color.
            val textView: TextView = (layout.getChildAt(0) as SnackbarContentLayout)
            .getActionView()
            textView.setTextColor(color)
            snackbar.setAction(
                getString(R.string.widget_toast_button_OK)
            ) { item: View? ->
                val safeSearchWidgetInstructionDialog =
                    SafeSearchWidgetInstructionDialog()
                safeSearchWidgetInstructionDialog.show(
                    childFragmentManager, "safe_search_widget_dialog"
                )
                AnalyticsGateway()
                ActionTracker().trackAction("internetsecurity:safesearch:snackbar:add widget clicked")
            }
            snackbar.show()
        }

        return root
    }

    override fun onResume() {
        super.onResume()
        SafeLog.debug(TAG, "onResume called")
        // Null only before onCreateView has run; afterwards history is reloaded on every resume.
        if (recentSearchList != null) {
            historyList = historyManager!!.history
            SafeLog.debug(
                TAG,
                "reloadSubViews historyList.size = " + historyList!!.size
            )
            // With no history the label is hidden, and the empty adapter leaves the list blank.
            if (historyList!!.isEmpty()) {
                historyLabel!!.visibility = View.GONE
            } else {
                historyLabel!!.visibility = View.VISIBLE
            }
            val itemsAdapter: ArrayAdapter<String>?
            val context = requireContext()

            itemsAdapter = ArrayAdapter<String>(
                context,
                R.layout.safe_search_main_ui_history_cell,
                R.id.safe_search_main_ui_history_label, historyList!!
            )
            recentSearchList!!.setAdapter(itemsAdapter)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        private const val TAG = "SafeSearchMainUIFragment"
    }
}
