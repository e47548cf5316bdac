/*
 * Runs one CC action flow and reports its outcome to the caller. onCreate reads CCActionParams
 * from the launching intent, builds its dependencies from a component, then picks one path: resume
 * an app config download, load a web app in a WebView for loud actions, schedule upgrade work, or
 * run a direct license sync. Every path ends in finishWithResult, which puts a CCActionResult into
 * the result intent, stores it in the "CCFlow" shared preferences, sends a ping and finishes. In
 * the web app path, the inner classes carry JavaScriptBridge API names the page can call; they
 * read and write activity state such as ccKey, lastErrorCode, processingJobs and inForeground, and
 * answer through ApiCallback. All coroutines run on the main dispatcher under one job that
 * onDestroy cancels.
 */
package com.lanretro.nlt.internal.quavafen

import android.Manifest
import android.accounts.AccountManager
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.os.Message
import android.text.TextUtils
import android.transition.Explode
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.webkit.CookieManager
import android.webkit.SslErrorHandler
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.collection.ArrayMap
import androidx.core.content.ContextCompat
import com.google.gson.Gson
import com.pritario.welraren.WelraRen
import com.pritario.safesearch.R
import com.lanretro.javascriptbridge.JavaScriptBridge
import com.lanretro.javascriptbridge.JavaScriptBridge.ApiCallback
import com.lanretro.nlt.CCActionParams
import com.lanretro.nlt.CCActionResult
import com.lanretro.nlt.License
import com.lanretro.nlt.internal.PingBuilder
import com.lanretro.nlt.internal.productinstance.ProductCoreModel
import com.lanretro.nlt.receiptsToJson
import com.lanretro.drm.malt.license.LicenseManager
import com.lanretro.propertymanager.PropertyManager
import app.di.LicensingClient.ActionHandlerProvider
import app.di.LicensingClient.LicenseActionHandler
import app.di.module.AppComponent
import app.di.module.HandlerFactoriesProvider
import app.quavafen.di.ConsoleLogChromeClient
import app.quavafen.di.JobErrorDialogListener
import app.quavafen.di.JsBridgeListener
import app.quavafen.di.MessageDialogListener
import app.quavafen.di.RetryTimerTask
import app.quavafen.di.SslErrorDialogListener
import app.di.module.ConnectComponentFactory
import app.core.SafeLog
import dagger.Lazy
import dagger.internal.DoubleCheck
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.io.InputStreamReader
import java.util.Locale
import java.util.Timer

/*
 *****************************************************************************************
 * Use this activity class handle CC action in SDK;
 * Use WebApp for loud flows like in-app purchasing.
 *****************************************************************************************
 */
@Suppress("StaticFieldLeak")
class QuavaFenActivity : AppCompatActivity() {

    /**
     * A SupervisorJob keeps a failure in one launched coroutine from cancelling the others;
     * onDestroy cancels it, which stops all work still running in scope.
     */
    private val job: Job = SupervisorJob()
    /**
     * Every block launched here, including WebView setup and the bridge jobs, starts on the main
     * thread, so it may touch views directly.
     */
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.Main + job)

    @Inject
    lateinit var maltClient: Lazy<MaltClient>

    @Inject
    lateinit var licenseProvider: Lazy<License>

    @Inject
    lateinit var welraRenProvider: Lazy<WelraRen>

    /**
     * Set of providers that handlersOf turns into the handler list used for jobs the web app sends
     * that have no built-in method here.
     */
    @Inject
    lateinit var handlerFactories: Set<@JvmSuppressWildcards ActionHandlerProvider>

    /**
     * cloudWebViewClient handles navigation, timeouts and errors itself and forwards page start,
     * page finish and request interception to this client.
     */
    @Inject
    lateinit var injectedWebViewClient: Lazy<WebViewClient>

    /**
     * Built on first read. LazyThreadSafetyMode.NONE adds no locking, so the first read must not
     * race with another thread. It also needs handlerFactories, which onCreate assigns.
     */
    internal val handlers: List<LicenseActionHandler> by lazy(LazyThreadSafetyMode.NONE) {
        handlersOf(handlerFactories)
    }

    /**
     * Assigned only inside the coroutine in startQuavaFenWebApp; non-loud flows never set it,
     * which is why onDestroy checks isInitialized before touching it.
     */
    internal lateinit var webView: WebView

    /**
     * Null until the web app starts; onDestroy destroys it.
     */
    internal var javaScriptBridge: JavaScriptBridge? = null

    /**
     * onActivityResult answers this callback once for request code 88 and then clears it;
     * onDestroy also drops it.
     */
    internal var apiCallback: ApiCallback? = null

    /**
     * Set in onResume and cleared in onPause; check-foreground reports it, and renewPoll skips
     * status checks while it is false.
     */
    private var inForeground = false

    /**
     * Set once the web app starts processing jobs; keeps the progress bar visible.
     */
    internal var processingJobs = false

    /**
     * Comes from the "cc.parameters" extra, or CCActionParams.None when the extra is absent. It
     * must be assigned before finishWithResult runs, because that method reads its action.
     */
    internal lateinit var ccActionParams: CCActionParams

    /**
     * Starts as the key from the launch parameters; set-license-properties can replace it, or
     * blank it.
     */
    internal lateinit var ccKey: String


    /**
     * Computed once, on first use, and used as the default URL for startQuavaFenWebApp.
     */
    private val quavaFenUrl: String by lazy {
        quavaFenHomeUrl()
    }

    /**
     * A JSON array of strings read from a raw resource the first time a navigation is checked;
     * isAllowedUrl normalizes each entry before comparing it.
     */
    internal val allowedDomains: List<String> by lazy {
        InputStreamReader(resources.openRawResource(R.raw.nlt_bridge_domain_config_cc)).use { reader ->
            Gson().fromJson<List<String>>(reader, AllowedDomainsListToken().type)
        }
    }

    /**
     * Show alert dialog
     */
    fun showAlertDialog(
        @StringRes titleId: Int, @StringRes msgId: Int, @StringRes labelOk: Int,
        @StringRes labelCancel: Int, dialogListener: DialogInterface.OnClickListener
    ) {
        // Only one dialog with the "alert_dialog" tag can exist at a time; while one is showing, a
        // new request is dropped together with its listener.
        if (supportFragmentManager.findFragmentByTag("alert_dialog") == null) {
            // The four string resource ids travel as fragment arguments under the keys "title",
            // "message", "positive" and "negative", and the click listener is set directly on the
            // fragment.
            val fragment = CCAlertDialogFragment()
            val arguments = Bundle()
            arguments.putInt("title", titleId)
            arguments.putInt("message", msgId)
            arguments.putInt("positive", labelOk)
            arguments.putInt("negative", labelCancel)
            fragment.arguments = arguments
            fragment.clickListener = dialogListener
            fragment.show(supportFragmentManager, "alert_dialog")
        }
    }

    /**
     * Only https URLs pass, compared case-insensitively. Each entry is trimmed and lowercased, and
     * a leading "*." or "." is removed; the host must then equal the entry or end with "." plus
     * the entry. Example: the entry "*.Example.com" becomes "example.com", so "pay.example.com"
     * and "example.com" match but "badexample.com" does not.
     */
    private fun isAllowedUrl(url: String): Boolean {
        val uri = Uri.parse(url)
        if (!"https".equals(uri.scheme, ignoreCase = true)) {
            return false
        }
        // A URL without a host is rejected.
        val host = uri.host?.lowercase(Locale.US) ?: return false
        return allowedDomains.any { entry ->
            val domain = entry.trim().lowercase(Locale.US).removePrefix("*.").removePrefix(".")
            // Entries that end up empty after normalizing are skipped, so a blank line can never
            // match every host.
            domain.isNotEmpty() && (host == domain || host.endsWith(".$domain"))
        }
    }

    /**
     * The cast holds because showAlertDialog is the only code here that adds a fragment under this
     * tag, and it always adds a CCAlertDialogFragment.
     */
    internal fun dismissAlertDialog() {
        val fragment = supportFragmentManager.findFragmentByTag("alert_dialog")
        if (fragment != null) {
            (fragment as CCAlertDialogFragment).dismiss()
        }
    }

    /*
     **************************************************************************************
     * Helper methods
     **************************************************************************************
     */

    fun startQuavaFenWebApp(webAppUrl: String = quavaFenUrl) {
        // The progress bar shows while the page loads. lastErrorCode is reset so that errors from
        // an earlier run of the web app cannot turn a later close-browser "0" into result 7.
        setProgressVisible(true)
        lastErrorCode = ""
        scope.launch {
            // The WebView cache is shared by the whole app, so clearing it through a throwaway
            // WebView also empties it for the layout's WebView; the throwaway is destroyed at
            // once.
            val view = WebView(this@QuavaFenActivity)
            view.clearCache(true)
            view.destroy()
            // Removes all cookies and flushes them to storage, so the page starts without an
            // earlier session.
            CookieManager.getInstance().removeAllCookies(null)
            CookieManager.getInstance().flush()

            // The same view id that setWebViewVisible shows and hides through show-browser and
            // hide-browser.
            webView = findViewById(R.id.cc_eb_webview)
            // True when the app is built debuggable; ConsoleLogChromeClient receives this flag.
            val isDebug = applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
            webView.webChromeClient = ConsoleLogChromeClient(isDebug)
            webView.webViewClient = cloudWebViewClient
            webView.isFocusable = true
            // A scale of 0 means the WebView's default scale.
            webView.setInitialScale(0)
            webView.isVerticalScrollBarEnabled = false
            // One path under the app's database directory, named "ccloudflow", serves both as the
            // app cache path and as the geolocation database path below.
            val appCache = webView.context.getDatabasePath("ccloudflow").path
            val webSettings = webView.settings
            webSettings.javaScriptEnabled = true
            webSettings.javaScriptCanOpenWindowsAutomatically = true
            webSettings.setSupportMultipleWindows(true)
            webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL
            webSettings.domStorageEnabled = true
            webSettings.saveFormData = true
            webSettings.databaseEnabled = true
            webSettings.setAppCachePath(appCache)
            webSettings.setAppCacheEnabled(true)
            webSettings.setGeolocationDatabasePath(appCache)
            webSettings.setGeolocationEnabled(true)
            // The same user agent string is also sent as the X-Symc-User-Agent header on the first
            // load.
            webSettings.userAgentString = PropertyManager().getUserAgent()

            // The bridge is built after JavaScript is enabled on this WebView; its listener gets
            // this activity.
            javaScriptBridge = JavaScriptBridge(webView, JsBridgeListener(this@QuavaFenActivity))

            // The extra headers apply only to this first request. Authorization is added only when
            // the launch parameters carry a non-empty access token; ccActionParams is always set
            // by this point because onCreate assigns it before any path starts.
            webView.loadUrl(webAppUrl, ArrayMap<String, String>().apply {
                // add static headers
                put("X-Symc-User-Agent", PropertyManager().getUserAgent())
                if (ccActionParams.accessToken.isNotEmpty()) {
                    put("Authorization", "Bearer ${ccActionParams.accessToken}")
                }
            })
        }
    }

    // start the UpgradeWorker
    // the flag is false for the upgrade flow and true for the refresh flow
    fun startUpgrade(appUpgrade: Boolean) {
        // The observer is bound to this activity's lifecycle and runs on every update of the work
        // info list; it acts only once the first entry reaches a finished state.
        val upgradeChecker = UpgradeChecker(applicationContext)
        upgradeChecker.scheduleUpgradeWork(true, appUpgrade).observe(this, { infoList ->
            val info = infoList.firstOrNull() ?: return@observe
            // check if worker reaches a final state
            if (info.state.isFinished) {
                // A missing or non-Int result code becomes 0, which finishWithResult treats as
                // success. For example, a worker that finishes with empty output ends the flow
                // with RESULT_OK and an empty detail.
                val statusCode = info.outputData.keyValueMap["key_result_code"] as? Int ?: 0
                val detailCode = info.outputData.getString("key_error_detail") ?: ""
                SafeLog.debug("nlt", "UpgradeChecker::startUpgrade: result $statusCode, detail: $detailCode")
                finishWithResult(statusCode, detailCode)
            }
        })
    }

    /**
     * GONE also removes the view from layout, unlike INVISIBLE.
     */
    private fun setWebViewVisible(isVisible: Boolean) {
        val webView = findViewById<View>(R.id.cc_eb_webview)
        webView.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    /**
     * Returns the earlier visibility so a caller can restore it later. While processingJobs is
     * true, the bar stays VISIBLE even for a false argument; for example, dismiss-progress during
     * job processing leaves it shown.
     */
    fun setProgressVisible(isVisible: Boolean): Int {
        val progressBar = findViewById<View>(R.id.cc_eb_progress_bar)
        val previousVisibility = progressBar.visibility
        progressBar.visibility = if (isVisible || processingJobs) View.VISIBLE else View.GONE
        return previousVisibility
    }

    /**
     * Silent path without UI: one license sync, finishing with 0 on success or 1 otherwise, and
     * the sync message (or "") as the detail.
     */
    private fun startRestRequest() {
        scope.launch {
            val result = maltClient.get().syncLicense()
            finishWithResult(if (result.success) 0 else 1, result.message ?: "")
        }
    }

    /**
     * The success and failure actions wrap this activity; resumeAppConfigDownloadSuccess and
     * resumeAppConfigDownloadFailure below finish with 0 and 1.
     */
    private fun resumeAppConfigDownload() {
        ProductCoreModel(applicationContext).resumeDataDownloading(
            ResumeAppConfigDownloadAction(this),
            ResumeAppConfigDownloadFailureAction(this))
    }

    internal var lastResultDetail = ""
    /**
     * Set by the job methods in JSJobProcessor when a step fails; close-browser with "0" reports
     * it as result 7.
     */
    var lastErrorCode: String = ""
    /**
     * Builds the result, saves it to preferences, sets the activity result, sends a ping and
     * finishes. setResult must come before finish() so the caller receives it. The method can run
     * from onCreate before any layout is set.
     */
    internal fun finishWithResult(resultCode: Int, detailCode: String = "") {
        val flowResult = CCActionResult(ccActionParams.action, resultCode, detailCode)
        val intent = Intent()
        intent.putExtra("com.pritario.nlt.extra.CC_FLOW_RESULT", flowResult)
        intent.putExtra("com.pritario.nlt.extra.CC_ACTION_PARAM", ccActionParams)

        // onCreate clears this file at the start of each flow, so these three keys hold only the
        // latest result. apply() writes to disk asynchronously.
        getSharedPreferences("CCFlow", Context.MODE_PRIVATE)
            .edit()
            .putString("CCResult_Action", flowResult.action)
            .putInt("CCResult_Code", flowResult.resultCode)
            .putString("CCResult_Detail", flowResult.detailCode)
            .apply()

        // Only code 0 maps to RESULT_OK; every other code, such as 1, 4 or 7, becomes
        // RESULT_CANCELED, and the exact code travels in the CCActionResult extra.
        setResult(if (resultCode == 0) RESULT_OK else RESULT_CANCELED, intent)
        val incomeIntent = getIntent()
        // Re-reads the launch parameters rather than ccKey, so the ping reflects how the flow was
        // started even if the page changed the key. A key takes precedence over an access token;
        // with neither, no action detail is set.
        val parameters = incomeIntent?.getParcelableExtra<CCActionParams>("cc.parameters")
            ?: CCActionParams.None()

        val pingBuilder = PingBuilder(applicationContext).apply {
            if (parameters.cckey.isNotEmpty()) {
                setActionDetail("cc key")
            } else if (parameters.accessToken.isNotEmpty()) {
                setActionDetail("access token")
            }
            setAction(ccActionParams.action)
            // Success is reported as "success"; any other code is sent as its number, for example
            // "7".
            setResult(if (resultCode == 0) "success" else resultCode.toString())
            setErrorDetail(detailCode)
        }

        pingBuilder.sendPing()
        // finish() does not return early; any code after a finishWithResult call in a caller still
        // runs.
        finish()
    }

    /*
     **************************************************************************************
     * Override methods
     **************************************************************************************
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val intent = getIntent()
        // A missing extra yields None, which ends the flow at once below.
        ccActionParams = intent?.getParcelableExtra("cc.parameters") ?: CCActionParams.None()
        ccKey = ccActionParams.cckey

        // inject dependencies
        val component = ConnectComponentFactory.getInstance().createQuavaFenComponent(this) as AppComponent
        maltClient = DoubleCheck.lazy(component.maltClientFactory)
        licenseProvider = DoubleCheck.lazy(component.contextObjectFactory)
        welraRenProvider = DoubleCheck.lazy(component.welraRenFactory)
        handlerFactories = HandlerFactoriesProvider.provideHandlers(component.module)
        injectedWebViewClient = DoubleCheck.lazy(component.webViewClientFactory)

        // no action parameters were passed
        if (ccActionParams is CCActionParams.None) {
            finishWithResult(0, "")
            return
        }

        // requestFeature must run before setContentView, or the platform throws.
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS)
        getWindow().exitTransition = Explode()
        setContentView(R.layout.nlt_activity_cloud_connect)

        // clear the stored result of a previous flow
        getSharedPreferences("CCFlow", Context.MODE_PRIVATE).edit()
            .clear()
            .apply()

        val params = ccActionParams
        // Branch order matters: ResumeOnboarding wins even when loud, and any other loud action
        // opens the web app before the Upgrade and Refresh checks. For example, a loud Upgrade
        // loads the web app and never calls startUpgrade.
        when {
            // Resume when onboard cut on download
            params is CCActionParams.ResumeOnboarding -> resumeAppConfigDownload()
            params.loud -> startQuavaFenWebApp()

            params is CCActionParams.Upgrade -> startUpgrade(false)
            params is CCActionParams.RefreshServiceResponse -> startUpgrade(true)
            else -> startRestRequest()
        }

        // The loading text follows the action type: a loud Onboard shows loading and a silent one
        // activating; a Renew with receipts shows activating and without them loading.
        findViewById<TextView>(R.id.cc_loading_text).apply {
            setText(when (ccActionParams) {
                is CCActionParams.ResumeOnboarding -> R.string.nlt_activating
                is CCActionParams.Onboard -> if ((ccActionParams as CCActionParams.Onboard).loud) R.string.nlt_loading else R.string.nlt_activating
                is CCActionParams.Renew -> if ((ccActionParams as CCActionParams.Renew).receipts.isNotEmpty()) R.string.nlt_activating else R.string.nlt_loading
                is CCActionParams.Upgrade -> R.string.nlt_upgrading
                else -> R.string.nlt_loading
            })
        }
    }

    internal fun resumeAppConfigDownloadSuccess(): Unit {
        finishWithResult(0)
    }

    internal fun resumeAppConfigDownloadFailure(): Unit {
        finishWithResult(1)
    }

    /**
     * The timeout timer is cancelled first so RetryTimerTask cannot fire during teardown.
     * Coroutines are then cancelled and the pending OCR callback dropped before the bridge and the
     * WebView are destroyed.
     */
    public override fun onDestroy() {
        // stop load timeout timer
        loadTimeout.timeoutTimer?.let {
            it.cancel()
            loadTimeout.timeoutTimer = null
        }
        job.cancel()
        apiCallback = null
        javaScriptBridge?.destroy()
        // properly destroys webview
        if (this::webView.isInitialized) {
            (webView.getParent() as ViewGroup).removeView(webView)
            webView.removeAllViews()
            webView.destroy()
        }
        super.onDestroy()
    }

    /**
     * inForeground follows the resume and pause callbacks only.
     */
    public override fun onResume() {
        super.onResume()
        this.inForeground = true
    }

    public override fun onPause() {
        super.onPause()
        this.inForeground = false
    }

    /**
     * super is not called, so back always ends the flow with code 4 and never navigates the
     * WebView's history.
     */
    override fun onBackPressed() {
        finishWithResult(4, "")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Handles only request code 88 and only while a callback is waiting.
        if (requestCode == 88 && apiCallback != null) {
            val callback = apiCallback!!

            try {
                // The outer completion code stays 0 when the JSON builds, even if the scan failed;
                // the outcome is in "job.result". Putting a null into a JSONObject removes the
                // key, so on failure "job.response" is absent.
                val res = JSONObject()
                if (resultCode == Activity.RESULT_OK) {
                    // Returned key should be validated in JS
                    val key = data?.getStringExtra("key_ocr_value")
                    SafeLog.info("nlt", "Activation key found")
                    res.put("job.response", key)
                    res.put("job.result", "0")
                } else {
                    SafeLog.info("nlt", "No activation key from OCR scan")
                    res.put("job.response", null)
                    res.put("job.result", "1")
                }

                callback.onComplete(0, res)
            } catch (e: JSONException) {
                // Only a failure to build the JSON gives outer code 1, with no payload.
                callback.onComplete(1, null)
            }
            // Cleared so that a later result with the same request code cannot answer a callback
            // that was already completed.
            apiCallback = null
        }
    }

    /*
     **************************************************************************************
     * Timer class to retry load cloud connect
     **************************************************************************************
     */
    inner class LoadTimeoutState {
        /**
         * Exposes the activity to RetryTimerTask, which receives this state object.
         */
        internal val activity get() = this@QuavaFenActivity
        /**
         * Set by onPageFinished and set-app-ready. Nothing here sets it back to false, so once a
         * page has finished, later page starts never arm a new timeout.
         */
        internal var pageFinished = false
        /**
         * java.util.Timer runs its task on its own background thread. The timer is cancelled and
         * nulled in onPageFinished, set-app-ready and onDestroy.
         */
        internal var timeoutTimer: Timer? = null
    }

    /**
     * One shared state object for the WebView client, the bridge and onDestroy.
     */
    private val loadTimeout = LoadTimeoutState()

    /*
     **************************************************************************************
     * Cloud connect webview event handler to catch errors and display dialogues
     **************************************************************************************
     */
    private val cloudWebViewClient: WebViewClient = object : WebViewClient() {
        // Hosts that pass isAllowedUrl load inside the WebView (false). Any other URL is handed to
        // an external ACTION_VIEW activity, and true stops the WebView from loading it. Only this
        // String overload is overridden, and the framework's default request overload delegates to
        // it.
        @Suppress("OverridingDeprecatedMember", "DEPRECATION")
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            if (isAllowedUrl(url)) {
                return false
            }
            SafeLog.info("nlt", "Opening URL outside of the web app: $url")
            try {
                // When no activity can open the URL, the miss is only logged; the method still
                // returns true, so the page stays where it is.
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            } catch (e: ActivityNotFoundException) {
                SafeLog.warn("nlt", "No activity to open $url")
            }
            return true
        }

        // The listener receives both platform messages, so the user's choice decides whether to
        // resend the form or not.
        override fun onFormResubmission(view: WebView, dontResend: Message, resend: Message) {
            showAlertDialog(R.string.nlt_cct_submit_form_header, R.string.nlt_form_resubmit, R.string.nlt_ok,
                    R.string.nlt_cancel, MessageDialogListener(this@QuavaFenActivity, resend, dontResend))
        }

        // Hook onPageStarted to start timer task to monitor if the page is not loaded properly
        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            // Arms one 30-second RetryTimerTask only if no page has finished and no timer is
            // running, so redirects do not stack timers.
            if (!loadTimeout.pageFinished && loadTimeout.timeoutTimer == null) {
                loadTimeout.timeoutTimer = Timer()
                loadTimeout.timeoutTimer!!.schedule(RetryTimerTask(loadTimeout), 30000L)
            }
            // The local timer bookkeeping runs first, then the injected client sees every page
            // start.
            injectedWebViewClient.get().onPageStarted(view, url, favicon)
        }

        // Hook onPageFinished to cancel timer task since the page has been loaded before the time-out
        override fun onPageFinished(view: WebView, url: String) {
            // hide the loading message, show web view
            val webView = findViewById<View>(R.id.cc_loud_view)
            // The local webView here is the cc_loud_view container, not the WebView property; it
            // is shown and the loading layout hidden once a page finishes.
            webView.visibility = View.VISIBLE
            val loadingView = findViewById<View>(R.id.cc_loading_layout)
            loadingView.visibility = View.GONE
            // Marks the load done and stops the pending retry before the injected client is
            // notified.
            loadTimeout.pageFinished = true
            loadTimeout.timeoutTimer?.let {
                it.cancel()
                loadTimeout.timeoutTimer = null
            }
            injectedWebViewClient.get().onPageFinished(view, url)
        }

        // The deprecated URL-only overload goes straight to the injected client.
        override fun shouldInterceptRequest(view: WebView?, url: String?): WebResourceResponse? {
            return injectedWebViewClient.get().shouldInterceptRequest(view, url)
        }

        // Notify caller if there's an HTTP error as a result of loading webview.
        override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
            // The dialog offers retry or cancel; JobErrorDialogListener gets the failing URL and
            // error code. If another alert is showing, this one is dropped.
            showAlertDialog(R.string.nlt_cct_http_error_header, R.string.nlt_http_error, R.string.nlt_retry,
                    R.string.nlt_cancel, JobErrorDialogListener(this@QuavaFenActivity, failingUrl, errorCode))
        }

        // Ask the user how to continue on an SSL error.
        override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
            // A 0 is passed as the cancel label. The listener holds the SslErrorHandler, so the
            // proceed or cancel decision on this connection is made there.
            showAlertDialog(R.string.nlt_cct_ssl_error_header, R.string.nlt_ssl_error, R.string.nlt_ok, 0,
                    SslErrorDialogListener(this@QuavaFenActivity, handler, error))
        }

        override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest): WebResourceResponse? {

            // Each request URL is logged at debug level before interception.
            SafeLog.debug("nlt", "URL: " + request.url)
            val url = request.url

            // A bridge script whose path ends with this file name only logs a warning; the request
            // is still forwarded below.
            if (url.path?.endsWith("js/bridge/interface/android.nms.12.js") == true) {
                SafeLog.warn("nlt", "NLT needs JavascriptBridge js version 13+. Lower version won't process jobs correctly")
            }

            return injectedWebViewClient.get().shouldInterceptRequest(view, request)
        }
    } // end of Webview

    /*
     **************************************************************************************
     * Supported JavaScriptBridge methods.
     **************************************************************************************
     */
    @Suppress("UNUSED_PARAMETER", "RedundantVisibilityModifier", "unused", "RedundantUnitReturnType")
    inner class ProductAction {

        /**
         * An action to set product properties
         *
         * @param actionName - "set-product-properties"
         * @param properties - product properties from js.
         * @param callback   - js callback.
         */
        @JavaScriptBridge.Api(names = ["set-product-properties"])
        fun setProductProperties(actionName: String, properties: JSONArray, callback: ApiCallback) {
            // Ignores the properties and always completes with code 0 and an empty string.
            SafeLog.debug("nlt", "Enter JSProductAction::setProductProperties, name = $actionName, params = $properties")
            callback.onComplete(0, "")
        }

        /**
         * An action to get product properties
         *
         * @param actionName - "get-product-properties"
         * @param params     - JSONArray, empty.
         * @param callback   - JavaScriptBridge callback.
         */
        @JavaScriptBridge.Api(names = ["get-product-properties"])
        @Throws(PackageManager.NameNotFoundException::class)
        fun getProductProperties(actionName: String, params: JSONArray, callback: ApiCallback) {
            // Replies with {"Locale": language code uppercased, such as "EN" for "en"} and adds
            // "Version" only when the app's version name is non-empty.
            SafeLog.debug("nlt", "Enter JSProductAction::getProductProperties, name = $actionName, params = $params")
            val result = JSONObject()
            // From API 24 the first entry of the configured locale list is used; older versions
            // read the single deprecated locale.
            val locale: Locale = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                resources.configuration.locales.get(0)
            } else {
                @Suppress("DEPRECATION")
                resources.configuration.locale
            }

            val localeStr = locale.language.uppercase(Locale.US)
            val pkgMngr = applicationContext.packageManager
            // Looks up this app's own package, so NameNotFoundException is not expected in
            // practice.
            val pkgInfo = pkgMngr.getPackageInfo(getPackageName(), 0)
            val versionName = pkgInfo.versionName

            try {
                result.put("Locale", localeStr)
                if (versionName.isNotEmpty()) {
                    result.put("Version", versionName)
                }
            } catch (e: JSONException) {
                SafeLog.log(Log.ERROR, "nlt", "JSProductAction::getProductProperties failed to add versionName property", e)
            }

            callback.onComplete(0, result)
        }
    }

    @Suppress("UNUSED_PARAMETER", "RedundantVisibilityModifier", "unused", "RedundantUnitReturnType")
    inner class JsUiAction {

        @JavaScriptBridge.Api(names = ["show-browser"])
        fun showBrowser(name: String, params: JSONArray, callback: ApiCallback) {
            // Shows the WebView and completes with code 0 and no payload.
            SafeLog.debug("nlt", "Enter JSUIAction::showBrowser, name = $name, params = $params")
            setWebViewVisible(true)
            callback.onComplete(0, null)
        }

        @JavaScriptBridge.Api(names = ["hide-browser"])
        fun hideBrowser(name: String, params: JSONArray, callback: ApiCallback) {
            // Hides the WebView with GONE; the page keeps running and can call show-browser again.
            SafeLog.debug("nlt", "Enter JSUIAction::hideBrowser, name = $name, params = $params")
            setWebViewVisible(false)
            callback.onComplete(0, null)
        }

        @JavaScriptBridge.Api(names = ["show-progress"])
        fun showProgress(name: String, params: JSONArray, callback: ApiCallback) {
            // The first parameter must be a boolean, or the strings "true" or "false"; anything
            // else, or a missing element, gives code 1.
            SafeLog.debug("nlt", "Enter JSUIAction::showBrowserProgress, name = $name, params = $params")
            try {
                setProgressVisible(params.getBoolean(0)) //show progress bar
                callback.onComplete(0, null)
            } catch (e: JSONException) {
                callback.onComplete(1, null)
            }
        }

        @JavaScriptBridge.Api(names = ["dismiss-progress"])
        fun dismissProgress(name: String, params: JSONArray, callback: ApiCallback) {
            // While jobs are processing, the bar stays visible despite this call, because
            // setProgressVisible honors processingJobs.
            SafeLog.debug("nlt", "Enter JSUIAction::dismissBrowserProgress, name = $name, params = $params")
            setProgressVisible(false)
            callback.onComplete(0, null)
        }

        @JavaScriptBridge.Api(names = ["close-browser"])
        fun closeBrowser(name: String, params: JSONArray, callback: ApiCallback) {
            // An empty detail finishes with 0. "0" finishes with 7 and lastErrorCode when any job
            // recorded an error, else 0. Any other text finishes with 1 and that text. For
            // example, after a failed sync sets "SYNC_PSN_FAILED", a "0" here ends the flow with 7
            // and "SYNC_PSN_FAILED".
            SafeLog.debug("nlt", "Enter JSUIAction::closeBrowser, name = $name, params = $params")
            try {
                val detail = params.getString(0)
                if (TextUtils.isEmpty(detail)) {
                    finishWithResult(0, detail)
                } else if (detail == "0") {
                    // Job finished success
                    finishWithResult(if (lastErrorCode.isNotEmpty()) 7 else 0, lastErrorCode)
                } else {
                    // Job error. Show it to customer
                    finishWithResult(1, detail)
                }
            } catch (je: JSONException) {
                // A missing first parameter ends the flow with 1 and "Invalid params".
                SafeLog.warn("nlt", "JSUIAction::closeBrowser, invalid parameters")
                finishWithResult(1, "Invalid params")
            }
            // finish() does not stop this method, so the page still gets its completion after the
            // result is set.
            callback.onComplete(0, null)
        }

        @JavaScriptBridge.Api(names = ["launch-uri"])
        fun launchUri(@Suppress("UNUSED_PARAMETER") name: String, params: JSONArray, callback: ApiCallback) {
            // Completes with 0 when an activity starts for the URI, 1 when none can handle it, and
            // 1 when the first parameter is missing.
            SafeLog.debug("nlt", "Enter JSUIAction::launchUri, name = $name, params = $params")
            try {
                val uriStr = params.getString(0)
                val activityStarted = try {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(uriStr)))
                    true
                } catch (e: ActivityNotFoundException) {
                    false
                }
                if (activityStarted) {
                    callback.onComplete(0, "bridge launches uri $uriStr")
                } else {
                    callback.onComplete(1, "bridge failed to launch uri $uriStr")
                }
            } catch (je: JSONException) {
                callback.onComplete(1, "bridge cannot handle launchUri call")
            }
        }

        @JavaScriptBridge.Api(names = ["check-foreground"])
        fun checkForeground(name: String, params: JSONArray, callback: ApiCallback) {
            // params will be ignored
            SafeLog.debug("nlt", "Enter JSUIAction::checkForeground, name = $name, params = $params")
            // Sends "true" or "false" as a string, taken from onResume and onPause.
            callback.onComplete(0, inForeground.toString())
        }

        // called when web app finish load
        @JavaScriptBridge.Api(names = ["set-app-ready"])
        fun setAppReady(name: String, params: JSONArray, callback: ApiCallback) {
            // Does the same timer cleanup as onPageFinished, so a ready signal from the page also
            // cancels the 30-second retry.
            SafeLog.debug("nlt", "Enter JSUIAction::setAppReady, name = $name, params = $params")
            // disable time-out timers
            loadTimeout.pageFinished = true
            loadTimeout.timeoutTimer?.let {
                it.cancel()
                loadTimeout.timeoutTimer = null
            }
            callback.onComplete(0, null)
        }

        @JavaScriptBridge.Api(names = ["analytics-eventLiveData"])
        fun analyticsEvent(@Suppress("UNUSED_PARAMETER") name: String, eventData: JSONArray?, callback: ApiCallback) {
            // Only logs the purchase_channel field of the first event, or an empty string without
            // it, and completes with 0. A null array or a first element that is not an object
            // completes with 1.
            SafeLog.debug("nlt", "Enter JSUIAction::analyticsEvent, name = $name, input = $eventData")
            if (eventData == null) {
                callback.onComplete(1, "Empty json object")
                return
            }
            try {
                val event = eventData.getJSONObject(0)
                //non-null check
                event?.let {
                    SafeLog.info("nlt", "JSUIAction::analyticsEvent, purchase channel:${if (event.has("purchase_channel")) event.getString("purchase_channel") else ""}")
                }
                callback.onComplete(0, "")
            } catch (ex: JSONException) {
                SafeLog.log(Log.ERROR, "nlt", "JSUIAction::analyticsEvent failed to parse json.", ex)
                callback.onComplete(1, "Failed to parse json.")
            }
        }

        @JavaScriptBridge.Api(names = ["is-ocr-key-supported"])
        fun isOcrKeySupported(name: String, params: JSONArray, callback: ApiCallback) {
            SafeLog.debug("nlt", "Enter JSUIAction::isOcrKeySupported, name = $name, params = $params")

            // Replies {"supported": true or false} with code 0; if the put fails, the empty object
            // is still sent with code 0.
            val res = JSONObject()
            try {
                res.put("supported", OcrScanFragment.isOcrSupported(this@QuavaFenActivity))
            } catch (ex: JSONException) {
                SafeLog.log(Log.ERROR, "nlt", "JSUIAction::isOcrKeySupported encounter JSONException", ex)
            }

            callback.onComplete(0, res)
        }
    }

    /*
     **************************************************************************************
     * Uses MachineIdentifier to retrieve Machine Identification.
     **************************************************************************************
     */
    @Suppress("UNUSED_PARAMETER", "unused", "RedundantVisibilityModifier")
    inner class MachineIdAction {
        @JavaScriptBridge.Api(names = ["get-mid"])
        fun getMid(name: String, params: JSONArray, callback: ApiCallback) {
            // Replies {"MID": ...} from the LicenseManager singleton with code 0, even if the put
            // failed.
            SafeLog.debug("nlt", "Enter JSUIAction::getMid, name = $name, params = $params")

            val res = JSONObject()
            try {
                res.put("MID", LicenseManager.getInstance().machineId())
            } catch (e: JSONException) {
                SafeLog.log(Log.ERROR, "nlt", "JSMachineIdentifierAction::getMid encounter JSONException", e)
            }

            callback.onComplete(0, res)
        }
    }

    /*
     **************************************************************************************
     * register license action to handler specific js call
     **************************************************************************************
     */
    @Suppress("UNUSED_PARAMETER", "unused", "RedundantVisibilityModifier")
    inner class JSLicenseAction {
        /**
         * Gives GetLicensePropertiesJob access to the activity.
         */
        internal val activity get() = this@QuavaFenActivity

        /**
         * An action to get license parameters
         *
         * @param actionName - "get-license-properties"
         * @param params     - JSONArray, empty.
         * @param callback   - JavaScriptBridge callback.
         */
        @JavaScriptBridge.Api(names = ["get-license-properties"])
        fun getLicenseProperties(actionName: String, params: JSONArray, callback: ApiCallback) {
            SafeLog.debug("nlt", "Enter JSLicenseAction::getLicenseProperties, name = $actionName,  params: $params")
            // The job runs in the activity scope and is passed the callback; this method returns
            // at once.
            scope.launch {
                GetLicensePropertiesJob(this@JSLicenseAction, callback)()
            }
        }

        /**
         * An action to set license properties
         *
         * @param actionName - "set-license-properties",
         * @param properties - license properties from js, may include "CCKey".
         * @param callback   - NLT javaScriptBridge callback.
         */
        @JavaScriptBridge.Api(names = ["set-license-properties"])
        fun setLicenseProperties(actionName: String, properties: JSONArray, callback: ApiCallback) {
            // If "CCKey" is present, ccKey takes its string, or "" when it is JSON null; if
            // absent, ccKey is unchanged. For example, [{"CCKey":null}] clears the key. Success
            // always replies {"job.result":"0"} with code 0.
            SafeLog.debug("nlt", "Enter JSLicenseAction::setLicenseProperties, name = $actionName, params = $properties")

            try {
                val licenseParams = properties.getJSONObject(0)
                if (licenseParams.has("CCKey")) {
                    ccKey = if (licenseParams.get("CCKey") != JSONObject.NULL) {
                        licenseParams.getString("CCKey")
                    } else {
                        ""
                    }
                }
                // in case getString fails, handle here locally and do not leave for generic handler
                val res = JSONObject()
                res.put("job.result", "0")
                callback.onComplete(0, res)
            } catch (e: JSONException) {
                SafeLog.log(Log.ERROR, "nlt", "JSLicenseAction::setLicenseProperties encounters JSONException", e)
                // Parse errors are still reported with outer code 0; "job.result" is "1" and the
                // text goes in "job.response".
                respondWithStatus(false, "unable to parse license properties", callback)
            }
        }

        /**
         * An action to perform in app purchase of a product.
         *
         * @param actionName - "in-app-purchase"
         * @param params     - the product id is the first element.
         * @param callback   - NLT javaScriptBridge callback.
         */
        @JavaScriptBridge.Api(names = ["in-app-purchase"])
        fun inAppPurchase(actionName: String, params: JSONArray, callback: ApiCallback) {
            SafeLog.debug("nlt", "Enter JSLicenseAction::inAppPurchase, name = $actionName, params = $params")
            // A missing first parameter gives null, which is treated like an empty id below.
            val productId: String? = try {
                params.getString(0)
            } catch (e: JSONException) {
                SafeLog.log(Log.ERROR, "nlt", "JSLicenseAction::inAppPurchase encounters JSONException", e)
                null
            }

            if (productId == null || productId.isEmpty()) {
                respondWithStatus(false, "in-app-purchase requires product id", callback)
            } else {
                // No purchase request is made here. The reply is purchaseStatusCode "0" plus
                // receipts taken from the launch parameters: with no receipts, "purchaseReceipt"
                // holds {"purchaseReceipt": ""}; otherwise the inner value is {"Receipts": ...}
                // from receiptsToJson.
                val res = JSONObject()
                res.put("purchaseStatusCode", "0")

                val receipts = JSONObject()
                receipts.put("purchaseReceipt",
                        if (ccActionParams.receipts.isEmpty())
                            ""
                        else
                            JSONObject().apply {
                                put("Receipts", receiptsToJson(ccActionParams.receipts))
                            })
                res.put("purchaseReceipt", receipts)
                callback.onComplete(0, res)
            }
        }

        /**
         * Always completes with outer code 0; the status lives in "job.result" as "0" or "1", and
         * a null response leaves "job.response" out.
         */
        fun respondWithStatus(jobStatus: Boolean, jobResponse: String?, callback: ApiCallback) {
            val ret = JSONObject()

            ret.put("job.response", jobResponse)
            ret.put("job.result", if (jobStatus) "0" else "1")

            callback.onComplete(0, ret)
        }

        /**
         * Returns the name of the first account of the given type, only when GET_ACCOUNTS is
         * granted; otherwise, or when no such account exists, returns "".
         */
        internal fun getAccountName(): String {
            var name = ""
            if (ContextCompat.checkSelfPermission(applicationContext, Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED) {
                val accounts = AccountManager.get(applicationContext).getAccountsByType("com.google")
                if (accounts.isNotEmpty()) {
                    name = accounts[0].name
                }
            }
            return name
        }
    }

    /*
     **************************************************************************************
     * register oxygen action to handler specific js call.
     **************************************************************************************
     */
    @Suppress("UNUSED_PARAMETER", "unused", "RedundantVisibilityModifier")
    inner class OxygenAction {

        @JavaScriptBridge.Api(names = ["get-oxygen-properties"])
        fun getOxygenProperties(actionName: String, params: JSONArray, callback: ApiCallback) {
            // Always replies {"job.result":"0","SiloId":""} with code 0.
            SafeLog.debug("nlt", "Enter JSOxygenAction::getOxygenProperties, name = $actionName, " + " params: $params")

            val ret = JSONObject()
            try {
                ret.put("job.result", "0")
                ret.put("SiloId", "")
            } catch (ex: JSONException) {
                SafeLog.log(Log.ERROR, "nlt", "JSOxygenAction::getOxygenProperties encounter Json Exception", ex)
            }
            callback.onComplete(0, ret)
        }
    }

    inner class JSDeviceInfoAction {
        /**
         * Gives DeviceInfoTask access to the activity.
         */
        internal val activity get() = this@QuavaFenActivity

        /**
         * An action to get device properties.
         *
         * @param actionName - "get-device-info"
         * @param params     - JSONArray input parameters from js
         * @param callback   - JavaScriptBridge callback.
         */
        @JavaScriptBridge.Api(names = ["get-device-info"])
        fun getDeviceInfo(actionName: String, params: JSONArray, callback: ApiCallback) {
            SafeLog.debug("nlt", "Enter JSDeviceInfoAction::getDeviceInfo, name = $actionName,  params = $params")
            // The task runs in the activity scope and answers the callback itself.
            scope.launch {
                DeviceInfoTask(this@JSDeviceInfoAction, callback)()
            }
        }
    }

    @Suppress("unused", "RedundantVisibilityModifier")
    inner class JSJobProcessor {
        /**
         * Gives ProcessJobsTask and the job methods access to the activity.
         */
        internal val activity get() = this@QuavaFenActivity

        /**
         * Fill common parameters when responding
         * @param response the original response, which might include other useful parameters for js
         * @param actionName name of action
         * @param jobResult true for success
         * @param jobResponse readable detail message
         * @param code the status code to tell OK/ERROR in JS
         */
        internal fun fillResponse(response: JSONObject, actionName: String, jobResult: Boolean,
                                  jobResponse: String? = "", code: Int = 0): JSONObject {
            // Changes and returns the object passed in. Example: fillResponse(JSONObject(),
            // "sync", false, "err") yields
            // {"Job":"sync","code":0,"data":{"job.result":"1","job.response":"err"}}; a null
            // response leaves "job.response" out.
            response.put("Job", actionName)
            response.put("code", code)
            val data = JSONObject()
            data.put("job.result", if (jobResult) "0" else "1")
            data.put("job.response", jobResponse)
            response.put("data", data)
            return response
        }

        @Suppress("UNUSED_PARAMETER")
        @JavaScriptBridge.Api(names = ["process-jobs"])
        fun processJobs(method: String, params: JSONArray, callback: ApiCallback) {
            SafeLog.info("nlt", "Process jobs...")
            // Setting this flag makes every later setProgressVisible call keep the bar visible.
            // The earlier visibility goes to ProcessJobsTask so it can be restored.
            processingJobs = true
            val previousVisibility = setProgressVisible(true)
            // The first parameter must be a JSON array of jobs; anything else throws JSONException
            // out of this method before the task starts.
            val jobs = params.getJSONArray(0)
            val jobResults = JSONArray()
            // To pass common parameters and return final result to JS
            var lastResponse = fillResponse(JSONObject(), "", true)
            scope.launch {
                ProcessJobsTask(this@JSJobProcessor, jobs, lastResponse, jobResults, previousVisibility, callback)()
            }
        }

        /**
         * Waits 3 s before each check, counts only the delays against a 60 s budget, and skips
         * checks while backgrounded. In the foreground, one check runs after 3 s and its result is
         * returned. In the background the whole time, after 20 delays the budget reaches 0 and the
         * timeout response is returned.
         */
        suspend fun renewPoll(actionName: String, parameters: JSONObject?): JSONObject {
            SafeLog.debug("nlt", "Enter renewPoll, name = $actionName, data = $parameters")
            // wait 3s between status checks, 1 min timeout
            var restTime = 60000L
            while (true) {
                if (restTime <= 0) {
                    return fillResponse(JSONObject(), actionName, false, "Timed out when checking renew status", 0)
                }

                delay(3000L)
                restTime -= 3000L

                // Skip the status check while the activity is not in the foreground
                if (!this@QuavaFenActivity.inForeground) {
                    continue
                }

                // A single status check decides the result; a failed check is returned as is, not
                // retried.
                val renewStatus = this@QuavaFenActivity.maltClient.get().checkRenewalStatus()
                return fillResponse(JSONObject(), actionName, renewStatus.success, renewStatus.message, 0)
            }
        }

        suspend fun activateLicense(actionName: String, parameters: JSONObject?): JSONObject {
            SafeLog.debug("nlt", "Enter activateLicense, name = $actionName")
            // Null parameters give a null token, which the next branch treats as empty. A present
            // object without "ConnectToken" throws, which gives a failure with code 1.
            val connectToken = try {
                parameters?.getString("ConnectToken")
            } catch (e: JSONException) {
                SafeLog.log(Log.ERROR, "nlt", "activateLicense encounter JSONException", e)
                lastErrorCode = "ACTIVATE_BY_CONNECT_TOKEN_FAILED"
                return fillResponse(JSONObject(), actionName, false, "Failed to get ConnectToken", 1)
            }

            // Every failure path sets ACTIVATE_BY_CONNECT_TOKEN_FAILED, so close-browser "0" later
            // turns into result 7.
            return if (connectToken.isNullOrEmpty()) {
                lastErrorCode = "ACTIVATE_BY_CONNECT_TOKEN_FAILED"
                fillResponse(JSONObject(), actionName, false, "CCAction activation requires connect token", 0)
            } else {
                this@QuavaFenActivity.maltClient.get().activateByConnectToken(connectToken).also {
                    if (it.success.not()) {
                        lastErrorCode = "ACTIVATE_BY_CONNECT_TOKEN_FAILED"
                    }
                }.let {
                    fillResponse(JSONObject(), actionName, it.success, it.message, 0)
                }
            }
        }

        suspend fun syncLicense(actionName: String, parameters: JSONObject?): JSONObject {
            SafeLog.debug("nlt", "Enter syncLicense, name = $actionName")
            // A failed sync records SYNC_PSN_FAILED; the parameters are not used.
            val syncStatus = this@QuavaFenActivity.maltClient.get().syncLicense().also {
                if (it.success.not()) {
                    lastErrorCode = "SYNC_PSN_FAILED"
                }
            }
            return fillResponse(JSONObject(), actionName, syncStatus.success, syncStatus.message, 0)
        }

        suspend fun applyProductInstance(actionName: String, parameters: JSONObject?): JSONObject {
            SafeLog.debug("nlt", "Enter applyProductInstance, name = $actionName")
            // A missing key gives code 1 and null parameters give an empty value; both record
            // EMPTY_PRODUCT_INSTANCE.
            val productInstance = try {
                parameters?.getString("productInstance")
            } catch (ex: JSONException) {
                SafeLog.log(Log.ERROR, "nlt", "Failed to take product instance parameters", ex)
                lastErrorCode = "EMPTY_PRODUCT_INSTANCE"
                return fillResponse(JSONObject(), actionName, false, "Failed to get productInstance", 1)
            }

            if (productInstance.isNullOrEmpty()) {
                lastErrorCode = "EMPTY_PRODUCT_INSTANCE"
                return fillResponse(JSONObject(), actionName, false, "Invalid input", 0)
            }

            val productCoreModel = ProductCoreModel(applicationContext)
            // beginUpdate and endUpdate bracket the sync and the apply; each return after
            // beginUpdate calls endUpdate first.
            ProductCoreModel.beginUpdate()
            // The PSN sync must succeed before the product instance is applied; a failure stops
            // here with SYNC_PSN_FAILED.
            val resultSync = this@QuavaFenActivity.maltClient.get().syncPsn(productInstance)
            if (!resultSync.success) {
                ProductCoreModel.endUpdate()
                lastErrorCode = "SYNC_PSN_FAILED"
                return fillResponse(JSONObject(), actionName, false, resultSync.message, 0)
            }

            val resultDownload = productCoreModel.applyProductInstance(productInstance)
            ProductCoreModel.endUpdate()

            return if (resultDownload.success) {
                fillResponse(JSONObject(), actionName, true)
            } else {
                // The retry flag chooses between the two error codes the caller later sees as the
                // detail of result 7.
                lastErrorCode = if (resultDownload.retry) "APPLY_PRODUCT_INSTANCE_FAILED" else "APPLY_PRODUCT_INSTANCE_FAILED_NO_RETRY"
                fillResponse(JSONObject(), actionName, false, "Failed to download app config", 0)
            }
        }

        suspend fun handleExtraJob(name: String, parameters: JSONObject?): JSONObject {
            SafeLog.info("nlt", "(Loud) Extra job $name")
            // actionForJob maps the job name to a handler name and its data; an empty handler name
            // means no handler claimed the job, which yields a failure with an empty response.
            val (handlerName, data) = actionForJob(handlers, name, parameters)
            if (handlerName.isEmpty()) {
                SafeLog.warn("nlt", "Failed to handle job - $name. No handler found")
                return fillResponse(JSONObject(), name, false, "", 0)
            } else {
                // Only the data length is logged, never the data itself.
                SafeLog.info("nlt", "$name job data length: ${data.length}")
                // The handler's returned data becomes "job.response" whether it succeeds or fails.
                val jobResult = requestAction(handlers, handlerName, data)
                return if (jobResult.success) {
                    SafeLog.info("nlt", "Job $name is handled by external component")
                    fillResponse(JSONObject(), name, true, jobResult.data, 0)
                } else {
                    SafeLog.warn("nlt", "Failed to handle job - $name, ${jobResult.data}, exception: ${jobResult.exception}")
                    fillResponse(JSONObject(), name, false, jobResult.data, 0)
                }
            }
        }
    }

}
