/*
 * Builds, sends and interprets POST requests to a silent licensing service for the activate,
 * onboard, upgrade and RefreshServiceResponse actions. sendRequest is the entry point: on the IO
 * dispatcher it calls buildRequest to merge handler, locale, device and license fields into one
 * string map, picks an endpoint by action and posts the JSON through the injected Volley queue,
 * suspending until a listener resumes it. Every Volley error is turned into a synthetic response
 * instead of being thrown. processResponse then runs the returned jobs in order through
 * executeJob, stops at the first failed required job and maps the outcome to a CCRestResult.
 */
package com.lanretro.nlt.internal.quavafen

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.telephony.TelephonyManager
import android.util.Log
import androidx.collection.ArrayMap
import androidx.work.ExistingWorkPolicy
import androidx.work.WorkManager
import app.core.SafeLog
import app.di.LicensingClient.ActionHandlerProvider
import app.di.module.AppComponent
import app.di.module.ConnectComponentFactory
import app.welraren.GsonRequest
import app.quavafen.di.QuavaFenRestError
import app.quavafen.di.QuavaFenRestJob
import app.quavafen.di.QuavaFenRestRequest
import app.quavafen.di.QuavaFenRestResponse
import com.android.volley.AuthFailureError
import com.android.volley.NetworkError
import com.android.volley.NoConnectionError
import com.android.volley.ParseError
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.ServerError
import com.android.volley.TimeoutError
import com.android.volley.VolleyError
import com.android.volley.toolbox.HttpHeaderParser
import com.google.gson.Gson
import com.pritario.welraren.WelraRen
import com.lanretro.drm.malt.license.LicenseInfo
import com.lanretro.drm.malt.license.LicensePing
import com.lanretro.nlt.CCActionParams
import com.lanretro.nlt.License
import com.lanretro.nlt.receiptsToJson
import com.lanretro.nlt.internal.productinstance.FileSyncClient
import com.lanretro.nlt.internal.productinstance.ProductCoreModel
import com.lanretro.propertymanager.PropertyManager
import dagger.Lazy
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.Closeable
import java.nio.charset.Charset
import java.util.Locale
import java.util.UUID
import javax.inject.Inject
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Closeable so that owners can cancel in-flight tagged requests and stop the shared queue; all
 * injected fields are set by the init block, so they are usable as soon as the constructor
 * returns.
 */
internal class QuavaFenRestClient(val context: Context) : Closeable {

    /**
     * Overwritten with the country from welraRen on every buildRequest call; it stays empty until
     * the first request is built.
     */
    var userRegionCode: String = ""

    @Inject
    lateinit var requestQueue: RequestQueue

    /**
     * The dagger Lazy wrappers defer creating these dependencies until get() is first called, and
     * each later get() returns the same instance.
     */
    @Inject
    lateinit var maltClient: Lazy<MaltClient>

    @Inject
    lateinit var productCoreModel: Lazy<ProductCoreModel>

    @Inject
    lateinit var license: Lazy<License>

    @Inject
    lateinit var welraRen: WelraRen

    /**
     * Multibound handler providers; handlersOf turns them into handlers that add extra request
     * fields and take over jobs this class does not know.
     */
    @Inject
    lateinit var handlerFactories: Set<@JvmSuppressWildcards ActionHandlerProvider>

    /**
     * Injection runs during construction, against a component created from the application context
     * rather than from the context passed in.
     */
    init {
        (ConnectComponentFactory.getInstance().createQuavaFenComponent(context.applicationContext) as AppComponent).inject(this)
    }

    /**
     * Reads the license's partner, subscription, account and product fields into fixed service
     * keys. clientData gets a fresh random UUID on each call, so two calls never return the same
     * map, and SiloId is always empty, so buildRequest's empty-value filter always drops it.
     */
    fun getLicenseParams(): Map<String, String> {
        val license = license.get()
        val product = license.subscription
        val account = license.partner
        val guidList = UUID.randomUUID().toString()
        return mapOf<String, String>(
            "EndPointId" to account.title,
            "Fingerprint" to account.subtitle,
            "LayoutMediaSKU" to product.sku,
            "LicenseProductSKU" to product.price,
            "LayoutProductLanguage" to license.account.status,
            "LayoutXlokSKU" to product.title,
            "PartnerId" to license.product.id,
            "PartnerUnitId" to license.product.type,
            "ProductMajorVersionId" to license.account.name,
            "SchemaCategory" to "SBU_MOBILE",
            "SchemaVersion" to "2.0.0.0",
            "clientData" to guidList,
            "SiloId" to ""
        )
    }

    /**
     * Subset of getLicenseParams without LicenseProductSKU, PartnerId and PartnerUnitId; the
     * onboard and RefreshServiceResponse actions use it.
     */
    fun getBasicLicenseParams(): Map<String, String> {
        val license = license.get()
        val product = license.subscription
        val account = license.partner
        val guidList = UUID.randomUUID().toString()

        return mapOf<String, String>(
            "EndPointId" to account.title,
            "Fingerprint" to account.subtitle,
            "LayoutMediaSKU" to product.sku,
            "LayoutXlokSKU" to product.title,
            "ProductMajorVersionId" to license.account.name,
            "LayoutProductLanguage" to license.account.status,
            "SchemaCategory" to "SBU_MOBILE",
            "SchemaVersion" to "2.0.0.0",
            "clientData" to guidList,
            "SiloId" to ""
        )
    }

    /**
     * Later putAll calls overwrite earlier entries with the same key, so the order is handler
     * fields, then locale and device fields, then action-specific fields, and the action fields
     * win on any collision. An action not named in the when block gets only the handler and locale
     * fields.
     */
    @SuppressLint("HardwareIds")
    suspend fun buildRequest(ccActionParams: CCActionParams): QuavaFenRestRequest {
        val requestHeaders = ArrayMap<String, String>()
        // Handler properties go in first so that every field added below can override them.
        requestHeaders.putAll(requestHandlerProperties(handlersOf(handlerFactories), ccActionParams.action))

        //query region code
        val regionCode = welraRen.getCountry()
        // Side effect: userRegionCode holds the most recent region for callers that read it later.
        userRegionCode = regionCode

        val locale: Locale
        // From API 24 the configuration holds a locale list, and index 0 is the primary locale;
        // older releases expose a single locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = context.resources.configuration.locales.get(0)
        } else {
            locale = context.resources.configuration.locale
        }

        val language = locale.language
        val osLanguage = locale.language
        // Falls back to the service region when the locale has no country, for example a plain
        // "fr" locale makes OSLocale equal regionCode.
        val osLocal = if (locale.country.isNullOrEmpty()) {
            regionCode
        } else {
            locale.country
        }

        // Manufacturer and model joined by an underscore, so a manufacturer "Acme" with model "X1"
        // gives "Acme_X1".
        val machineName = "${Build.MANUFACTURER}_${Build.MODEL}"
        val csrParam = mapOf<String, String>(
            "OSLanguage" to osLanguage,
            "Language" to language,
            "OSLocale" to osLocal,
            "Country" to regionCode,
            "MachineName" to machineName
        )
        requestHeaders.putAll(csrParam)

        // These maps are lazy delegates, so a map is computed only when its when branch below
        // reads it; the SIM lookup and the license reads happen only for the action that needs
        // them. A SecurityException, for example without phone-state permission, yields an empty
        // map, so ICCID is left out and the request still goes ahead.
        val simSerialNumber: Map<String, String> by lazy {
            var result: Map<String, String> = emptyMap()
            try {
                val serialNumber = (context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).simSerialNumber
                if (serialNumber.isNotEmpty()) {
                    result = mapOf("ICCID" to serialNumber)
                }
            } catch (securityException: SecurityException) {
                SafeLog.error(TAG, "QuavaFenRestClient::addSimSerialNumber, failed to retrieve sim serial number")
                result = emptyMap()
            }
            result
        }

        // Upgrade-prefixed copies of license fields, added on top of the full getLicenseParams set
        // for the upgrade action.
        val upgradeProperties: Map<String, String> by lazy {
            SafeLog.debug(TAG, "RequestBuilder builds upgrade parameter...")
            val license = license.get()
            val product = license.subscription
            val vendor = license.product
            mapOf(
                "UpgradeLayoutMediaSKU" to product.sku,
                "UpgradeLicensePSN" to product.description,
                "UpgradeLicenseProductSKU" to product.price,
                "UpgradePartnerId" to license.product.id,
                "UpgradeProductMajorVersionId" to license.account.id,
                "UpgradeXlokSkuId" to product.currency,
                "UpgradeXlokVendorId" to vendor.name,
            )
        }

        // PartnerUnitCode is empty, so the empty-value filter removes it and only CCKey is sent
        // from this map.
        val activateProperties: Map<String, String> by lazy {
            SafeLog.debug(TAG, "RequestBuilder builds activate parameter...")
            mapOf(
                "CCKey" to ccActionParams.cckey,
                "PartnerUnitCode" to ""
            )
        }

        // Mutable so that Receipts is added only when there are receipts; with none, the key is
        // left out entirely instead of being sent empty.
        val onboardProperties: Map<String, String> by lazy {
            SafeLog.debug(TAG, "RequestBuilder builds onboard parameter...")
            val result = mutableMapOf(
                "CCKey" to ccActionParams.cckey,
                "Action" to ONBOARD_ACTION_NAME
            )
            if (ccActionParams.receipts.isNotEmpty()) {
                result["Receipts"] = receiptsToJson(ccActionParams.receipts)
            }
            result
        }

        // Resolves the license through the Lazy again, which returns the same instance used
        // elsewhere in this method.
        val refreshServiceResponseProperties: Map<String, String> by lazy {
            SafeLog.debug(TAG, "RequestBuilder builds RefreshServiceResponse parameter...")
            mapOf(
                "LicensePSN" to license.get().subscription.description
            )
        }

        // No else branch: activate adds full license fields, CCKey and ICCID; onboard adds basic
        // fields, CCKey, Action and Receipts; upgrade adds full and upgrade fields;
        // RefreshServiceResponse adds basic fields and LicensePSN.
        when (ccActionParams.action) {
            ACTIVATE_ACTION_NAME -> {
                requestHeaders.putAll(getLicenseParams())
                requestHeaders.putAll(activateProperties)
                requestHeaders.putAll(simSerialNumber)
            }
            ONBOARD_ACTION_NAME -> {
                requestHeaders.putAll(getBasicLicenseParams())
                requestHeaders.putAll(onboardProperties)
            }
            UPGRADE_ACTION_NAME -> {
                requestHeaders.putAll(getLicenseParams())
                requestHeaders.putAll(upgradeProperties)
            }
            RSR_ACTION_NAME -> {
                requestHeaders.putAll(getBasicLicenseParams())
                requestHeaders.putAll(refreshServiceResponseProperties)
            }
        }

        // Drops every empty value, for example SiloId, PartnerUnitCode, and ICCID from an empty
        // SIM serial, so the service never receives keys with blank values; the result is a new
        // map.
        val data = requestHeaders.filterNot { (_, value) ->
            value.isNullOrEmpty()
        }

        // Only the keys are logged, not their values.
        SafeLog.debug(TAG, "Sending request. Action - ${ccActionParams.action}, Data - ${Gson().toJson(data.keys)}")

        return QuavaFenRestRequest(ccActionParams.action, ccActionParams.accessToken, data = data)
    }

    /**
     * Cancels only requests carrying REQUEST_TAG and then stops the dispatchers; sendRequest calls
     * start again, so the queue can still be used after close.
     */
    override fun close() {
        requestQueue.cancelAll(REQUEST_TAG)
        requestQueue.stop()
    }

    /**
     * Returns success plus a reason code, which is empty on success; ccAction is read only by the
     * CLEANUP branch.
     */
    suspend fun executeJob(job: QuavaFenRestJob, ccAction: String): Pair<Boolean, String> {
        when (job.job) {
            JOB_NAME_ACTIVE -> {
                val maltResult = maltClient.get().activateByConnectToken(job.connectToken)
                if (maltResult.success) {
                    SafeLog.info(TAG, "QuavaFenRestClient::executeJob, activate License Job succeeded")
                    return Pair(true, "")
                }
                SafeLog.info(TAG, "QuavaFenRestClient::executeJob, activate License Job failed")
                return Pair(false, "ACTIVATE_LICENSE_FAILED")
            }
            JOB_NAME_INITIATE_LOUD_FLOW -> {
                // Always reports failure with an empty reason; because this job is in the required
                // list, processResponse turns that failure into an initiate-flow result rather
                // than an error.
                return Pair(false, "")
            }
            JOB_NAME_APPLY_PRODUCT_INSTANCE -> {
                val pi = job.productInstance
                if (pi.isEmpty()) {
                    SafeLog.error(TAG, "QuavaFenRestClient::executeJob, get empty product instance from cloud connect job. job = $job")
                    return Pair(false, "EMPTY_PRODUCT_INSTANCE")
                }
                // The sync-failure return and the apply path both call endUpdate, so each
                // beginUpdate here is matched on those paths.
                ProductCoreModel.beginUpdate()
                val result = maltClient.get().syncPsn(pi)
                if (!result.success) {
                    ProductCoreModel.endUpdate()
                    SafeLog.error(TAG, "QuavaFenRestClient::executeJob, Failed to sync PSN")
                    return Pair(false, "SYNC_PSN_FAILED")
                }
                SafeLog.info(TAG, "QuavaFenRestClient::executeJob, PSN synced. Applying PI")
                // Applying the product instance is switched to the Main dispatcher, while the PSN
                // sync above runs on the caller's dispatcher.
                val piResult = withContext(Dispatchers.Main) { productCoreModel.get().applyProductInstance(pi) }
                ProductCoreModel.endUpdate()
                return if (piResult.success) {
                    SafeLog.info(TAG, "QuavaFenRestClient::executeJob, succeed to apply the new product instance")
                    return Pair(true, "")
                } else {
                    SafeLog.error(TAG, "QuavaFenRestClient::executeJob, failed to download app config")
                    // The retry flag from the apply result selects between the retryable and the
                    // no-retry reason code.
                    return if (piResult.retry) Pair(false, "APPLY_PRODUCT_INSTANCE_FAILED") else Pair(false, "APPLY_PRODUCT_INSTANCE_FAILED_NO_RETRY")
                }
            }
            JOB_NAME_CLEAN_UP -> {
                // Compares against the action of a freshly built Upgrade params object, so cleanup
                // runs only in the upgrade flow.
                if (ccAction == CCActionParams.Upgrade().action) {
                    SafeLog.info("HandlerRegistration", "Clean up local license for upgrade flow")
                    val model = productCoreModel.get()

                    // Remove synced files
                    val fileSyncClient = model.fileSyncClient.get()
                    SafeLog.debug(TAG, "Enter FileSyncClient::cleanAllFiles")
                    val cleanRequest = FileSyncClient.CleanWorker.createRequest()
                    // REPLACE cancels any pending clean work with the same unique name and
                    // enqueues this request in its place.
                    WorkManager.getInstance(fileSyncClient.context).enqueueUniqueWork(
                        "com.lanretro.nlt.internal.productinstance.FileSyncClient",
                        ExistingWorkPolicy.REPLACE,
                        cleanRequest
                    )

                    // Drop stored product data
                    UpgradeChecker(model.context).prefs.edit().clear().apply()
                    // Clears the repository preferences and then posts the reloaded data, so
                    // observers of productCoreState receive the cleared state.
                    model.productCoreRepository.preferences.edit().clear().apply()
                    ProductCoreModel.productCoreState.postValue(model.productCoreRepository.loadProductCoreData())
                    WorkManager.getInstance(model.context).cancelUniqueWork("CheckDataFileUpdatedWorker")

                    // Reset the local license
                    val licenseManager = maltClient.get().licenseManager
                    // Locking the manager keeps these reset steps from interleaving with other
                    // code that locks the same object; an uninitialized manager throws, and the
                    // exception propagates out of executeJob and processResponse.
                    synchronized(licenseManager) {
                        if (!licenseManager.isInitialized()) {
                            throw RuntimeException("not initialized")
                        }
                        SafeLog.debug("LicenseManager", "resetLocalLicense")
                        // The order is: replace the license info with a fresh one, persist it,
                        // send a RESET ping, then schedule the next refresh.
                        licenseManager.licenseInfo = LicenseInfo()
                        licenseManager.save()
                        licenseManager.ping(LicensePing.Action.RESET)
                        licenseManager.scheduleRefresh(86400L)
                    }
                } else {
                    SafeLog.warn(TAG, "${JOB_NAME_CLEAN_UP} job: Not supported for $ccAction")
                }
                // Returns success even when the action is not upgrade, so CLEANUP never stops the
                // job loop.
                return Pair(true, "")
            }
            else -> {
                SafeLog.info(TAG, "Extra job ${job.job} for silent CC flow")
                // Unknown job names go to external handlers with the job serialized as JSON; an
                // empty action name means no handler claimed the job.
                val (actionName, inputData) = actionForJob(handlersOf(handlerFactories), job.job, job.toJson())
                if (actionName.isEmpty()) {
                    SafeLog.error(TAG, "Failed to handle job - $job. No handler found")
                    return Pair(false, "JOB_ACTION_EMPTY_${job.job}")
                }

                val ssActionResult = requestAction(handlersOf(handlerFactories), actionName, inputData)
                if (ssActionResult.success) {
                    SafeLog.info(TAG, "Job ${job.job} is handled by external component")
                    return Pair(true, "")
                }

                SafeLog.error(TAG, "Failed to handle job - $job, ${ssActionResult.data}, exception: ${ssActionResult.exception}")
                return Pair(false, "JOB_FAILED_${job.job}")
            }
        }
    }

    /**
     * An unsuccessful response is returned with its own status and failReason, and none of its
     * jobs run.
     */
    suspend fun processResponse(action: String, response: QuavaFenRestResponse): CCRestResult {
        val jobs = response.jobs
        SafeLog.debug(TAG, "Processing response: ${jobs.map { "Job: ${it.job}, isRequired: ${it.isRequired}, FailedOver: ${it.isFailOver}" }}")

        if (!response.isSuccess) {
            SafeLog.error(TAG, "Failed due to ${response.failReason}. Status: ${response.status}")
            return CCRestResult(false, response.status, response.failReason)
        } else {
            var failReason = ""
            var firstFailedJob : QuavaFenRestJob? = null

            // Any job name outside this list is optional: its failure is logged and the loop
            // continues with the next job.
            val requiredJobs = listOf(JOB_NAME_ACTIVE,
                JOB_NAME_APPLY_PRODUCT_INSTANCE,
                JOB_NAME_CLEAN_UP,
                JOB_NAME_INITIATE_LOUD_FLOW)
            val isRequiredJob = { job: QuavaFenRestJob -> requiredJobs.contains(job.job) }

            // Stop processing next job if any required job failed
            for (job in jobs) {
                SafeLog.debug(TAG, "Processing job - ${job.job}")
                val (result, reason) = executeJob(job, action)
                // Holds the reason from the last executed job, so after a break it is the failed
                // required job's reason.
                failReason = reason
                if (!result && isRequiredJob(job)) {
                    firstFailedJob = job
                    break
                } else if (!result) {
                    SafeLog.warn(TAG, "JobProcessor: optional job fail: job = ${job.job}, reason = $reason")
                }
            }

            // Example: jobs ACTIVATION then LAUNCHCCTLOUD; activation succeeds, LAUNCHCCTLOUD
            // returns false and is required, so the result is ResultCodeInitiateFlow with
            // launchBrowser true and launchAction taken from the job, or from the request action
            // when the job's action is empty.
            firstFailedJob?.let { failedJob ->
                SafeLog.error(TAG, "JobProcessor: a required job fail: job = ${failedJob.job}, reason = $failReason")

                if (failedJob.job == JOB_NAME_INITIATE_LOUD_FLOW) {
                    var ccAction = failedJob.action
                    if (ccAction.isEmpty()) {
                        ccAction = action
                    }
                    return CCRestResult(false,
                            CCRestResult.ResultCodeInitiateFlow, "", true, ccAction)
                } else {
                    // Example: APPLYPRODUCTINSTANCE with an empty instance gives
                    // ResultCodeOtherError with reason EMPTY_PRODUCT_INSTANCE.
                    return CCRestResult(false, CCRestResult.ResultCodeOtherError, failReason)
                }
            }

            SafeLog.debug(TAG, "QuavaFenSilentService success!")
            // Reached when no required job failed, including an empty job list or only optional
            // failures.
            return CCRestResult(true, CCRestResult.ResultCodeSuccess)
        }
    }

    /**
     * The whole call, including processResponse, runs inside the IO context; only applying a
     * product instance switches to Main.
     */
    suspend fun sendRequest(ccActionParams: CCActionParams) : CCRestResult {
        return withContext(Dispatchers.IO) {
            val request = buildRequest(ccActionParams)

            requestQueue.start()
            // A cc.server.url property overrides the built-in server base.
            val endPoint = PropertyManager().getProperty("cc.server.url") ?: CC_SERVER
            // activate and onboard share the v2 activate path, RefreshServiceResponse has its own
            // path, and every other action is appended to the prefix.
            val url: String = when (request.action) {
                ACTIVATE_ACTION_NAME -> endPoint + URL_QUAVAFEN_SILENT_V2_ACTIVATE
                ONBOARD_ACTION_NAME -> endPoint + URL_QUAVAFEN_SILENT_V2_ACTIVATE
                RSR_ACTION_NAME -> endPoint + URL_QUAVAFEN_SILENT_V2_RSR
                else -> {
                    // Other actions are appended to the prefix. For example, "upgrade" goes to
                    // "/quavafen/silent/upgrade".
                    endPoint + URL_QUAVAFEN_SILENT_PREFIX + request.action
                }
            }
            // request.data becomes the JSON body; request.headers is passed to GsonRequest
            // separately.
            val data = Gson().toJson(request.data)
            // Suspends until a listener resumes the continuation; both listeners stop the queue
            // before resuming, and the error listener always resumes with a response instead of an
            // exception.
            val quavaFenResponse = suspendCoroutine<QuavaFenRestResponse> { cont ->

                val successListener = Response.Listener<QuavaFenRestResponse> { response ->
                    requestQueue.stop()
                    cont.resume(response)
                }

                val errorListener = object : Response.ErrorListener {
                    override fun onErrorResponse(error: VolleyError) {
                        SafeLog.log(Log.ERROR, TAG, "QuavaFenRestClient::sendRequest, received volley error ", error)
                        requestQueue.stop()
                        // Connectivity errors map to ResultCodeNoNetwork; server and auth errors
                        // map to ResultCodeServerError with the HTTP status, or -1 when there is
                        // no response.
                        when (error) {
                            is TimeoutError, is NoConnectionError, is NetworkError -> {
                                cont.resume(QuavaFenRestResponse(
                                        status = CCRestResult.ResultCodeNoNetwork,
                                        failReason = "NO_NETWORK: ${error.message ?: ""}",
                                        disabled = false
                                ))
                            }
                            is ServerError, is AuthFailureError -> cont.resume(QuavaFenRestResponse(
                                    status = CCRestResult.ResultCodeServerError,
                                    failReason = "SERVER_ERROR: HTTP ${error.networkResponse?.statusCode ?: -1}",
                                    disabled = false
                            ))
                            else -> {
                                // Tries to decode the error body as QuavaFenRestError with the
                                // charset from the response headers; any exception, such as a
                                // missing response or malformed JSON, leaves restError null.
                                var restError : QuavaFenRestError? = null
                                try {
                                    val errorMSg = error.networkResponse.data?.let {
                                        String(it, Charset.forName(HttpHeaderParser.parseCharset(error.networkResponse.headers)))
                                    }
                                    restError = errorMSg?.let {
                                        Gson().fromJson(it, QuavaFenRestError::class.java)
                                    }
                                } catch (e: Exception) {
                                }

                                // A parse error is reported as a server error, with the decoded
                                // data and status appended when there are any; the return leaves
                                // onErrorResponse right after resuming.
                                if(error is ParseError) {
                                    var errorMsg = "SERVER_ERROR: "
                                    if (restError != null) {
                                        errorMsg += "${restError.data}, status: ${restError.status}"
                                    }
                                    cont.resume(QuavaFenRestResponse(status = CCRestResult.ResultCodeServerError, failReason = errorMsg, disabled = false))
                                    return
                                }

                                // These two service statuses become a successful response holding
                                // one LAUNCHCCTLOUD job, so processResponse later yields
                                // ResultCodeInitiateFlow instead of an error.
                                if (restError != null && (restError.status == RESULT_CODE_MISSING_ENCRYPTED_TOKEN ||
                                        restError.status == RESULT_CODE_AUTHENTICATION_FAILED)) {
                                    SafeLog.debug(TAG, "Convert status ${restError.status} to JOB_NAME_INITIATE_LOUD_FLOW JOb")

                                    val jobs = ArrayList<QuavaFenRestJob>()
                                    jobs.add(QuavaFenRestJob(job = JOB_NAME_INITIATE_LOUD_FLOW))

                                    cont.resume(QuavaFenRestResponse(status = CCRestResult.ResultCodeSuccess, data = jobs, failReason = "CC_SILENT_PROCESS_JOB_ERROR"))
                                } else {
                                    // disabled is true unless the status is in the 4xx range, for
                                    // example 503 gives true, 404 gives false, and a missing
                                    // response (-1) gives true.
                                    val statucCode = error.networkResponse?.statusCode ?: -1
                                    cont.resume(QuavaFenRestResponse(status = CCRestResult.ResultCodeServerError,
                                            disabled = statucCode < 400 || statucCode >= 500,
                                            guid = restError?.guid ?: "",
                                            failReason = restError?.data ?: "${error.javaClass.simpleName}($statucCode)"))
                                }
                            }
                        }
                    }
                }

                // Tagged so that close can cancel it through cancelAll.
                val restRequest = GsonRequest(Request.Method.POST, url, request.headers, data, 30000,
                        QuavaFenRestResponse::class.java, successListener, errorListener)

                restRequest.setTag(REQUEST_TAG)
                requestQueue.add(restRequest)
            }

            processResponse(ccActionParams.action, quavaFenResponse)
        }
    }

    /**
     * Outcome returned to callers; launchBrowser and launchAction are set only for the
     * initiate-flow result.
     */
    data class CCRestResult(
            val success: Boolean, val resultCode: Int,
            val failReason: String = "", val launchBrowser: Boolean = false,
            val launchAction: String = ""
    ) {
        companion object {
            const val ResultCodeSuccess = 0
            const val ResultCodeServerError = 6
            const val ResultCodeOtherError = 7
            const val ResultCodeInitiateFlow = 8
            const val ResultCodeNoNetwork = 9
        }
    }

    companion object {
        /**
         * Service statuses that processResponse treats as a need for the LAUNCHCCTLOUD job.
         */
        const val RESULT_CODE_MISSING_ENCRYPTED_TOKEN = -1021
        const val RESULT_CODE_AUTHENTICATION_FAILED = -1026
        const val ACTIVATE_ACTION_NAME = "activate"
        const val ONBOARD_ACTION_NAME = "onboard"
        const val RSR_ACTION_NAME = "RefreshServiceResponse"
        const val UPGRADE_ACTION_NAME = "upgrade"
        const val JOB_NAME_ACTIVE = "ACTIVATION"
        const val JOB_NAME_CLEAN_UP = "CLEANUP"
        const val JOB_NAME_APPLY_PRODUCT_INSTANCE = "APPLYPRODUCTINSTANCE"
        const val JOB_NAME_INITIATE_LOUD_FLOW = "LAUNCHCCTLOUD"
        const val CC_SERVER = "https://server.example"
        const val URL_QUAVAFEN_SILENT_V2_ACTIVATE = "/quavafen/silent/v2/activate"
        const val URL_QUAVAFEN_SILENT_V2_RSR = "/cloudconnect/silent/v2/RefreshServiceResponse"
        const val URL_QUAVAFEN_SILENT_PREFIX = "/quavafen/silent/"
        /**
         * Shared by the request set in sendRequest and by cancelAll in close.
         */
        val REQUEST_TAG = "CC_SILENT_FLOW_REQUEST"
        private const val TAG = "nlt"
    }
}
