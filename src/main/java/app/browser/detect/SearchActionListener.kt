/*
 * On the keyboard's search action the suggestion dropdown is always closed. When the text is not
 * empty, the query is searched, saved to history, and history is shown.
 */
package app.browser.detect

import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import app.core.SafeLog

import com.pritario.feature.safesearch.SearchFragment

/**
 * Listens for ACTION_SEARCH events coming from the soft keyboard
 */
internal class SearchActionListener(private val fragment: SearchFragment) : TextView.OnEditorActionListener
{

    override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean
    {
        SafeLog.info("SearchFragment", "actionId = $actionId")
        if (actionId == EditorInfo.IME_ACTION_SEARCH)
        {

            // *** Do your search at this point ***
            val query = v.text.toString()
            SafeLog.info("SearchFragment", "Searched text = $query")
            fragment.queryTextView!!.dismissDropDown()
            // Empty text still consumes the action, so the keyboard's default handling does not
            // run.
            if (query.isNotEmpty())
            {
                fragment.search(query)
                fragment.historyStore!!.saveSearchQuery(query)
                fragment.setHistoryVisible(true)
            }
            return true
        }
        // Returning false lets the system handle every other editor action normally.
        return false
    }
}
