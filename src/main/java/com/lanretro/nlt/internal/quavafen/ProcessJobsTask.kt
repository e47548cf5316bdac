/*
 * Runs a JSON list of licensing jobs one after another for the JavaScript bridge, appending each
 * job's result to the shared result array. A job runs only if the previous result, starting with
 * the lastResult passed in, has code 0 and data "job.result" equal to "0"; the first result that
 * fails this ends the loop. OCR key jobs suspend the coroutine until the OCR activity's result
 * comes back through a JsCompletionCallback placed on the activity. At the end the activity's
 * processingJobs flag is cleared, its progress indicator restored and the callback called.
 */
package com.lanretro.nlt.internal.quavafen

import android.content.Intent
import app.quavafen.di.JsCompletionCallback
import app.core.SafeLog
import com.lanretro.javascriptbridge.JavaScriptBridge
import org.json.JSONArray
import org.json.JSONObject
import kotlin.coroutines.suspendCoroutine

internal class ProcessJobsTask(
    private val processor: QuavaFenActivity.JSJobProcessor,
    private val jobs: JSONArray,
    private var lastResult: JSONObject,
    private val result: JSONArray,
    private val oldVisibility: Int,
    private val callback: JavaScriptBridge.ApiCallback
) {
    suspend operator fun invoke() {
        for (i in 0 until jobs.length()) {
            val obj = jobs.getJSONObject(i)
            val name = obj.getString("Job")
            // A Data entry that is missing or explicitly JSON null reaches the handlers as null.
            val data = if (obj.has("Data") && obj["Data"] != JSONObject.NULL) obj.getJSONObject("Data") else null

            SafeLog.info("nlt", "Process job: $name")

            // lastResult must hold an int "code" and a "data" object with a string "job.result";
            // otherwise the get calls throw and invoke ends before the cleanup below.
            lastResult = if (lastResult.getInt("code") == 0 && lastResult.getJSONObject("data").getString("job.result") == "0") {
                when (name) {
                    "ACTIVATION" -> processor.activateLicense(name, data)
                    "LICENSESYNC" -> processor.syncLicense(name, data)
                    "RENEWPOLL" -> processor.renewPoll(name, data)
                    "APPLYPRODUCTINSTANCE" -> processor.applyProductInstance(name, data)
                    "GETOCRKEY" -> {
                        SafeLog.debug("nlt", "Enter scanOcrKey, name = $name, data = $data")
                        val launcher = processor.activity
                        val intent = Intent(launcher, OcrActivationKeyActivity::class.java)
                        launcher.startActivityForResult(intent, 88)

                        // Resumed by the activity once the OCR scan delivers its result
                        suspendCoroutine<JSONObject> { cont ->
                            val callback = JsCompletionCallback(cont, processor, name)
                            // The loop cannot go on until the activity passes the scan result to
                            // this callback and resumes the continuation.
                            launcher.apiCallback = callback
                        }
                    }
                    else -> processor.handleExtraJob(name, data)
                }
            } else {
                SafeLog.error("nlt", "Failed on last job. Stop processing $name")
                break
            }
            // Appended before the next check, so a failing result is kept and the array ends with
            // it when the loop breaks.
            result.put(lastResult)
        }

        SafeLog.info("HandlerRegistration", "End of process-jobs")
        processor.activity.processingJobs = false
        processor.activity.setProgressVisible(oldVisibility == android.view.View.VISIBLE)
        // Reports code 0 even when the loop stopped early; the failure shows only in the last
        // entry of result.
        callback.onComplete(0, result)
    }
}
