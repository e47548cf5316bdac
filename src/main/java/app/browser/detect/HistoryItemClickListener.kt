/*
 * Runs a search again from a tapped history entry. The query at the clicked position is saved to
 * history again, marked as launched from "History", searched, and the dropdown is closed.
 */
package app.browser.detect

import android.view.View
import android.widget.AdapterView

import com.pritario.feature.safesearch.SearchFragment

/**
 * Listens for clicks on history list items
 */
internal class HistoryItemClickListener(private val fragment: SearchFragment) : AdapterView.OnItemClickListener
{

    override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long)
    {
        val query = fragment.recentSearches!![position] as String
        fragment.historyStore!!.saveSearchQuery(query)
        fragment.launchedFrom = "History"
        fragment.setQueryAndSearch(query)
        fragment.queryTextView!!.dismissDropDown()
    }
}
