/*
 * Shows search results in a WebView under a suggestion-backed query field, with a list of recent
 * searches shown before any page loads. onCreateView wires every view, fills the history list from
 * SearchHistoryDatabase and reads the hosting activity's intent to choose a launch mode and
 * possibly run a first search. A search runs from setQueryAndSearch to search to loadUrl: the
 * provider's engine builds the URL, the WebView loads it only when the network is connected
 * (otherwise NoInternetDialog appears), and a local broadcast follows. The WebViewClient toggles
 * the progress bar, hides the history list once a page starts, and hands non-search links to other
 * apps. isLaunchedFromMain decides, in onResume and the text watcher, whether the field shows a
 * close icon or a back icon with a clear icon.
 */
package com.pritario.feature.safesearch

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.pritario.safesearch.R

import app.browser.detect.HistoryItemClickListener
import app.browser.detect.SafeSearchHelper
import app.browser.detect.SafeSearchUtils
import app.browser.detect.SearchActionListener
import app.browser.detect.SearchBarTouchListener
import app.browser.detect.SearchHistoryDatabase
import app.browser.detect.SearchQueryWatcher
import app.browser.detect.SearchWebChromeClient
import app.browser.detect.SuggestionAdapter
import app.browser.detect.SuggestionSelectListener
import app.core.SafeLog

import java.util.ArrayList

class SearchFragment : Fragment() {

    private var rootView: View? = null
    private var webView: WebView? = null
    var progressBar: ProgressBar? = null
    /**
     * Auto-complete field used as both search box and suggestion drop-down; most methods here
     * dereference it with !!, so they assume onCreateView has run.
     */
    var queryTextView: SafeSearchQueryTextView? = null
    /**
     * True only when the activity's intent action is ACTION_MAIN; it selects the close icon in
     * onResume and turns off the icon swap in the text watcher.
     */
    var isLaunchedFromMain: Boolean = false
    /**
     * Same list object handed to the history ArrayAdapter, loaded once in onCreateView.
     */
    var recentSearches: ArrayList<String>? = null
    private var recentSearchList: ListView? = null
    private var historyLabel: TextView? = null
    var historyStore: SearchHistoryDatabase? = null
    var launchIntent: Intent? = null
    /**
     * Passed as the second argument to launchSearch; set from the "launch_location" extra, or
     * "Main UI" when the extra or the intent's extras are absent.
     */
    private var launchLocation: String? = null
    /**
     * Set from the "is_launched_from" extra; the value "History" makes onResume turn off touch
     * focus on the query field.
     */
    var launchedFrom: String? = null

    /**
     * Inner class so its OK button can reach queryTextView and hideKeyboard; context!! throws if
     * given null, and loadUrl passes the fragment's activity.
     */
    inner class NoInternetDialog(context: Context?) : Dialog(context!!) {
        private val tag = "InternetErrorDialog"

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            SafeLog.debug(tag, "No internet connection available")
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            val content = LayoutInflater.from(activity)
                    .inflate(R.layout.dialog_no_internet_connection, null)
            // Clears the dialog window's own background so the rounded drawable set on the content
            // next is the only visible frame.
            window?.setBackgroundDrawableResource(R.color.naw_transparent)
            content.background = ContextCompat.getDrawable(context, R.drawable.safesearch_dialog_background)
            setContentView(content)
            val okBtn = findViewById<TextView>(R.id.safe_search_dialog_ok_button)
            // Besides closing, stops the query field from taking focus again and hides the soft
            // keyboard.
            okBtn.setOnClickListener {
                dismiss()
                queryTextView?.isFocusable = false
                hideKeyboard()
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        SafeLog.debug(TAG, "onCreateView called")
        rootView = inflater.inflate(R.layout.activity_safe_search_results, container, false)
        // Built from the application context so the database object does not hold the activity.
        historyStore = SearchHistoryDatabase(requireActivity().applicationContext)

        progressBar = rootView!!.findViewById(R.id.progressBar)
        webView = rootView!!.findViewById(R.id.webview)
        // JavaScript is enabled on the results page, which is why the SetJavaScriptEnabled lint
        // warning is suppressed on this method.
        webView!!.settings?.javaScriptEnabled = true
        webView!!.webChromeClient = SearchWebChromeClient(this)
        // webViewClient is a property set when the fragment is constructed, so it is already
        // available here.
        webView!!.webViewClient = webViewClient
        historyLabel = rootView!!.findViewById(R.id.safe_search_main_ui_history_static_text)

        recentSearchList = rootView!!.findViewById(R.id.safe_search_recent_search_list)
        recentSearchList!!.onItemClickListener =
            HistoryItemClickListener(this)
        if (recentSearchList != null) {
            SafeLog.debug(TAG, "reloadSubViews")
            // History is read once per view creation; the label and list appear only when it holds
            // at least one entry.
            recentSearches = historyStore!!.history
            if (!recentSearches!!.isEmpty()) setHistoryVisible(true)
            else setHistoryVisible(false)
            // Each history string is bound to the label view inside the cell layout.
            val adapter = ArrayAdapter(
                requireContext(),
                R.layout.safe_search_main_ui_history_cell,
                R.id.safe_search_main_ui_history_label,
                recentSearches!!
            )
            recentSearchList!!.adapter = adapter
        }

        queryTextView = rootView!!.findViewById(R.id.search_query_text_view)
        queryTextView!!.compoundDrawablePadding = 20
        queryTextView!!.setOnTouchListener(SearchBarTouchListener(this))
        queryTextView!!.setOnEditorActionListener(SearchActionListener(this))
        queryTextView!!.setAdapter(
            SuggestionAdapter(
                requireContext(),
                R.layout.query_text_view_suggestion,
                R.id.suggestion_textview,
                SuggestionSelectListener(this)
            )
        )
        // Inside apply, this is the query field, so the adapter cast here is the SuggestionAdapter
        // set just above and is stored on the field itself.
        queryTextView!!.apply {
            suggestionAdapter = this.adapter as SuggestionAdapter
            // Stretches the suggestion drop-down to the full screen width in pixels.
            dropDownWidth = resources.displayMetrics.widthPixels
            setDropDownBackgroundResource(R.color.naw_transparent)
            addTextChangedListener(
                SearchQueryWatcher(this))
        }

        launchIntent = requireActivity().intent

        // The null checks keep a missing intent or action from counting as a main launch.
        isLaunchedFromMain = launchIntent != null &&
                launchIntent!!.action != null &&
                launchIntent!!.action == Intent.ACTION_MAIN

        val bundle = launchIntent?.extras
        launchLocation = bundle?.get("launch_location") as String? ?: "Main UI"

        bundle?.let {
            // A SEARCH_STRING extra runs its search at once, before the field is given focus
            // below.
            if (bundle.get("SEARCH_STRING") != null) {
                setQueryAndSearch(bundle.get("SEARCH_STRING") as String?)
                // dismiss suggestion drop down
                queryTextView!!.dismissDropDown()
            }
            if (bundle.get("is_launched_from") != null) {
                launchedFrom = bundle.getString("is_launched_from")
            }
        }
        queryTextView?.requestFocus()
        // Second watcher beside SearchQueryWatcher; only onTextChanged acts. When not launched
        // from main, typing "a" shows back on the left and clear on the right, and deleting back
        // to "" leaves only back.
        queryTextView?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable) {
            }

            override fun beforeTextChanged(
                charSequence: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(searchTerm: CharSequence, start: Int, before: Int, count: Int) {
                if (!isLaunchedFromMain) {
                    if (searchTerm.toString().isNotEmpty())
                        queryTextView?.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.ic_back_button,
                            0, R.drawable.ic_clear_text, 0
                        )
                    else
                        queryTextView?.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.ic_back_button,
                            0, 0, 0
                        )
                }
            }
        })
        return rootView
    }

    /**
     * Destroys the WebView once and drops the reference, so a repeat call finds null and skips it.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        webView?.let {
            it.destroy()
            webView = null
        }
        SafeLog.debug(TAG, "onDestroyView called")
    }

    /**
     * Cancels pending requests tagged "tag_suggestion_request" and stops the suggestion request
     * queue, if the field has a suggestion object, so no request keeps running while paused.
     */
    override fun onPause() {
        super.onPause()
        SafeLog.debug(TAG, "onPause called")
        val suggestion = queryTextView!!.suggestion
        if (suggestion != null) {
            suggestion.requestQueue.cancelAll("tag_suggestion_request")
            suggestion.requestQueue.stop()
        }
    }

    /**
     * Restores focus mode and icons each time the fragment returns to the foreground.
     */
    override fun onResume() {
        super.onResume()
        SafeLog.debug(TAG, "OnResumed called with mIsLaunchedFromOption :$isLaunchedFromMain")
        // Constant on the left keeps a null launchedFrom from throwing.
        if ("History" == launchedFrom) {
            queryTextView!!.isFocusableInTouchMode = false
        } else {
            queryTextView!!.isFocusableInTouchMode = true
            hideKeyboard()
        }

        val clearTxtDrawable: Int
        val backBtnDrawable: Int
        // Example: from main the left icon is close and the right is empty whatever the text;
        // otherwise it is back, plus clear when the field holds text such as "cats".
        if (isLaunchedFromMain) {
            backBtnDrawable = R.drawable.ic_close_btn
            clearTxtDrawable = 0
        } else {
            backBtnDrawable = R.drawable.ic_back_button
            val isEmpty = queryTextView!!.text.toString().isEmpty()
            if (isEmpty) clearTxtDrawable = 0
            else clearTxtDrawable = R.drawable.ic_clear_text
        }
        queryTextView!!.setCompoundDrawablesWithIntrinsicBounds(
            backBtnDrawable, 0,
            clearTxtDrawable,
            0
        )
    }

    /**
     * Checks connectivity on every call; with no connection the URL is dropped and only the dialog
     * appears.
     */
    fun loadUrl(url: String) {
        val feature = SafeSearchUtils()
        if (feature.isNetworkConnected(requireActivity().applicationContext)) {
            webView!!.loadUrl(url)
            SafeLog.debug(TAG, "Loading web Url :$url")
        } else {
            NoInternetDialog(activity).show()
        }
    }

    /**
     * searchString and launchLocation are force-unwrapped, so a null query throws here;
     * setQueryAndSearch filters null before calling.
     */
    fun search(searchString: String?) {

        loadUrl(
            SafeSearchHelper.instance.createSearchProvider(requireActivity().applicationContext)
                .getSearchEngine().launchSearch(searchString!!, launchLocation!!)
        )

        // Sent through LocalBroadcastManager, so only receivers in this app process hear it, and
        // it goes out even when loadUrl showed the no-internet dialog instead.
        val intent = Intent()
        intent.action = "safesearch.intent.action.search"
        LocalBroadcastManager.getInstance(requireActivity().applicationContext).sendBroadcast(intent)
    }

    fun setHistoryVisible(visible: Boolean) {
        // GONE rather than INVISIBLE, so the hidden label and list take no layout space.
        val visibility = if (visible) View.VISIBLE else View.GONE
        historyLabel!!.visibility = visibility
        recentSearchList!!.visibility = visibility
    }

    fun hideKeyboard() {
        // Uses the focused view's window token; with nothing focused there is no token and the
        // call is skipped.
        if (requireActivity().currentFocus != null) {
            val imm =
                requireActivity().applicationContext.getSystemService(
                    Context.INPUT_METHOD_SERVICE
                ) as InputMethodManager
            imm.hideSoftInputFromWindow(requireActivity().currentFocus!!.windowToken, 0)
            SafeLog.info("SearchFragment", "Hide Keyboard")
        }
    }

    /**
     * Like hideKeyboard, does nothing when no view in the activity has focus.
     */
    fun showKeyboard() {
        val view = requireActivity().currentFocus
        if (view != null) {
            (requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE)
                    as InputMethodManager).showSoftInput(view, 0)
            SafeLog.info("SearchFragment", "Show Keyboard")
        }
    }

    /**
     * Null text is ignored without touching the field or searching.
     */
    fun setQueryAndSearch(searchText: String?) {
        if (searchText == null) return
        queryTextView!!.setText(searchText)
        // Touch focus is turned back on first, since onResume may have turned it off for a
        // "History" launch.
        queryTextView!!.isFocusableInTouchMode = true
        queryTextView!!.requestFocus()
        // Puts the cursor after the last character, e.g. offset 4 for "cats".
        queryTextView!!.setSelection(searchText.length)
        search(searchText)
    }

    private val webViewClient: WebViewClient = object : WebViewClient() {
        override fun onPageFinished(view: WebView, url: String) {
            progressBar!!.visibility = View.GONE
            SafeLog.info("SearchFragment", "Progress bar invisible")
            super.onPageFinished(view, url)
        }

        // Any page start means results are coming, so the keyboard, cursor and history list are
        // hidden and the progress bar shown.
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            progressBar!!.visibility = View.VISIBLE
            SafeLog.info("SearchFragment", "Progress bar visible")
            hideKeyboard()
            queryTextView!!.isCursorVisible = false
            setHistoryVisible(false)
        }

        // Returning true in every branch means the WebView never loads a URL on its own here.
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            super.shouldOverrideUrlLoading(view, url)
            if (!SafeSearchHelper.instance.createSearchProvider(activity!!.applicationContext)
                    .getSearchEngine().isSearchUrl(url)
            ) {
                // A non-search link goes to whatever app handles ACTION_VIEW for it; it is only
                // started if one resolves, and otherwise the tap is dropped.
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(url)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                SafeLog.debug(TAG, "Launching intent for url :$url")
                if (intent.resolveActivity(context!!.packageManager) != null) {
                    startActivity(intent)
                }
                return true
            }
            // loadUrl loads the search URL itself, so the WebView is stopped from loading it again.
            loadUrl(url)
            return true
        }
    }

    companion object {
        private const val TAG = "SearchFragment"
    }
}
