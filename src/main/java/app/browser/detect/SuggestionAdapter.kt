/*
 * Filters a list of suggestion strings, held in the ArrayAdapter base, into a separate displayed
 * list and renders each row with the typed text highlighted. SuggestionFilter snapshots the base
 * list and keeps items that start with the query, ignoring case. publishResults then swaps them
 * into suggestions, which getCount, getItem and getView read. Filtering also records the trimmed
 * query in searchText, which getView needs, so rows can only be drawn after a filter pass. Clicks
 * on a row's text or its append icon report the row's text through AppendClickListener.
 */
package app.browser.detect

import android.content.Context
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.core.SafeLog
import com.google.android.material.color.MaterialColors
import com.pritario.safesearch.R
import java.util.Locale

/**
 * Provides suggestions for search text box using Adapter.
 */
class SuggestionAdapter(
    mContext: Context,
    resource: Int,
    suggestionTextView: Int,
    private val appendButtonClick: AppendClickListener
)
    : ArrayAdapter<String>(mContext, resource, suggestionTextView), Filterable {

    /**
     * The displayed, filtered list; the base class keeps the unfiltered items.
     */
    private var suggestions: MutableList<String> = ArrayList()
    private var filter: SuggestionFilter? = null
    private var searchText: String? = null

    interface AppendClickListener {
        fun onItemClick(searchBarText: String?, isAppendClicked: Boolean?)
    }

    /**
     * Reports the filtered size, so an adapter that has not filtered yet shows no rows.
     */
    override fun getCount(): Int = suggestions.size

    /**
     * Builds the filter once and returns the same instance on later calls.
     */
    override fun getFilter(): Filter {
        if (filter == null) {
            filter = SuggestionFilter()
        }
        return filter!!
    }

    override fun getItem(position: Int): String {
        return suggestions[position]
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = super.getView(position, convertView, parent)
        val searchTxt = view.findViewById<View>(R.id.suggestion_textview) as TextView
        val currentSearchText = searchText!!
        // The search is case-sensitive, so it gives -1 when the suggestion matches only by
        // ignoring case, and the contains check below then skips the spans. Example: suggestion
        // weather with typed wea gives 0 and 3, so characters 0 to 3 get the secondary color and 3
        // to 7 are bold.
        val firstOccurrenceChar = suggestions[position].indexOf(currentSearchText)
        val lastOccurrenceChar = firstOccurrenceChar + currentSearchText.length
        val rowContainer = view.findViewById<View>(R.id.search_query_suggestion_row_container) as LinearLayout

        val transparentTextView = view.findViewById<View>(R.id.transparent_textview) as TextView
        // If position 0, make background color transparent.
        if (position == 0) {
            // The first row also shows the transparent text view and gets 10 px of top padding.
            // Other rows undo both, since recycled views keep their earlier settings.
            transparentTextView.visibility = View.VISIBLE
            view.setPadding(0, 10, 0, 0)
            rowContainer.setBackgroundResource(R.color.naw_transparent)
        } else {
            transparentTextView.visibility = View.GONE
            view.setPadding(0, 0, 0, 0)
            rowContainer.setBackgroundColor(MaterialColors.getColor(rowContainer, R.attr.colorSurface))
        }

        if (suggestions[position].contains(currentSearchText)) {
            val sb = SpannableStringBuilder(suggestions[position])
            val fcs = ForegroundColorSpan(
                MaterialColors.getColor(
                    searchTxt,
                    R.attr.textColorSecondary
                )
            )
            sb.setSpan(fcs, firstOccurrenceChar, lastOccurrenceChar, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            // Make the rest of the suggestion after the typed text bold
            sb.setSpan(StyleSpan(Typeface.BOLD), lastOccurrenceChar, suggestions[position].length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            searchTxt.text = sb
        }

        val appendIcon = view.findViewById<View>(R.id.append_btn) as ImageView

        appendIcon.setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View?) {
                // The icon reports true as the append flag and the row text reports false, both
                // with the row's displayed text.
                appendButtonClick.onItemClick(searchTxt.text.toString(), true)
            }
        })

        searchTxt.setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View?) {

                appendButtonClick.onItemClick(searchTxt.text.toString(), false)
            }
        })
        return view
    }

    inner class SuggestionFilter : Filter() {
        override fun performFiltering(searchQuery: CharSequence): FilterResults {
            val filterResults = FilterResults()
            // The trimmed query is kept for highlighting in getView, while the matching below uses
            // the untrimmed query.
            searchText = searchQuery.toString().trim { it <= ' ' }
            // Filtering works on a snapshot of the adapter's own list, which the query view fills
            // with the server's suggestions, so this thread does not iterate a list that changes.
            val suggestionsCopy = (0 until super@SuggestionAdapter.getCount()).mapNotNull { super@SuggestionAdapter.getItem(it) }
            // An empty query passes every item through unchanged.
            if (searchQuery.toString().isEmpty()) {
                filterResults.values = suggestionsCopy
                filterResults.count = suggestionsCopy.size
            } else {
                val sz = suggestionsCopy.size
                val temp = ArrayList<String>(sz)
                for (i in 0 until sz) {
                    val suggestion = suggestionsCopy[i]
                    // Both the suggestion and the query are lowercased, so matching ignores case.
                    if (suggestion.lowercase(Locale.US).startsWith(searchQuery.toString().lowercase(Locale.US))) {
                        temp.add(suggestion)
                    }
                }
                filterResults.values = temp
                filterResults.count = temp.size
            }
            return filterResults
        }

        override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
            // Each result replaces suggestions; one without values leaves an empty list.
            suggestions = ArrayList()
            if (results?.values != null) {
                if (results.values is List<*>) {
                    val list: List<*> = results.values as List<*>
                    val sz = list.size
                    var i = 0
                    while (i < sz) {
                        val item = list[i]!!
                        // Items that are not Strings are left out.
                        if (item is String) {
                            suggestions.add(item.toString())
                        }
                        i++

                    }
                }
            }
            // An empty result invalidates the data set instead of announcing a change.
            if (results != null && results.count > 0) {
                notifyDataSetChanged()
                SafeLog.info("SafeSearchAdapter", "Published suggestion list")
            } else {
                notifyDataSetInvalidated()
            }
        }

    }
}
