/*
 * Puts the chosen suggestion into the search bar with the cursor at its end. A plain tap also
 * saves and runs the search, while an append tap only edits the text.
 */
package app.browser.detect

import com.pritario.feature.safesearch.SearchFragment

internal class SuggestionSelectListener(private val fragment: SearchFragment) : SuggestionAdapter.AppendClickListener
{

    override fun onItemClick(searchBarText: String?, isAppendClicked: Boolean?)
    {
        fragment.queryTextView!!.setText(searchBarText)
        fragment.queryTextView!!.isFocusableInTouchMode = true
        fragment.queryTextView!!.requestFocus()
        // Both arguments must be non-null, or the !! checks here and below throw.
        fragment.queryTextView!!.setSelection(searchBarText!!.length)
        if (!isAppendClicked!!)
        {
            fragment.launchedFrom = "Search suggestion"
            fragment.historyStore!!.saveSearchQuery(searchBarText)
            fragment.queryTextView!!.dismissDropDown()
            fragment.search(searchBarText)
        }
    }
}
