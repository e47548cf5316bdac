/*
 * Forwards a WebView's page-load progress, reported as 0 to 100, into the hosting SearchFragment's
 * progress bar.
 */
package app.browser.detect

import android.webkit.WebChromeClient
import android.webkit.WebView
import com.pritario.feature.safesearch.SearchFragment

internal class SearchWebChromeClient(private val fragment: SearchFragment) : WebChromeClient() {
    override fun onProgressChanged(view: WebView, newProgress: Int) {
        super.onProgressChanged(view, newProgress)
        fragment.progressBar!!.progress = newProgress
    }
}
