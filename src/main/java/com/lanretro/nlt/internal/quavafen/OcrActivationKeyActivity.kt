/*
 * Hosts a camera OCR scan that looks for an activation key and returns it to the caller as an
 * activity result. onCreate first checks OCR support, which the alwaysSupported extra can bypass.
 * If camera permission is already held it adds OcrScanFragment at once; otherwise it requests
 * permission and adds the fragment in onRequestPermissionsResult. The fragment reports back
 * through the OcrScanCallback methods, and errors, stops, back presses, denials and a found key
 * all end in finishWithResult, which sets RESULT_OK with the key or RESULT_CANCELED.
 */
package com.lanretro.nlt.internal.quavafen

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import app.core.SafeLog
import com.pritario.safesearch.R
import java.util.regex.Pattern

class OcrActivationKeyActivity : FragmentActivity(), OcrScanFragment.OcrScanCallback {

    /**
     * Shows the error's localized message as a long toast, then cancels, because a null value
     * makes finishWithResult set RESULT_CANCELED.
     */
    override fun onScanError(error: OcrScanFragment.OcrError) {
        SafeLog.warn(NLT_TAG, "OCR scan failed, quit.")
        Toast.makeText(this, error.getMessage(this), Toast.LENGTH_LONG).show()
        finishWithResult(null)
    }

    /**
     * Looks for five runs of five letters or digits, each separated by any mix of spaces and
     * hyphens, so both "ABCDE-FGHIJ-KLMNO-PQRST-UVWXY" and "ABCDE FGHIJ KLMNO PQRST UVWXY" match.
     * group(0) keeps the separators as found. On a match the finish is posted to the main looper
     * with a 1000 ms delay rather than done at once, and true is returned; otherwise the method
     * returns false.
     */
    override fun onTextDetected(text: String): Boolean {
        val matcher = Pattern.compile("[a-zA-Z0-9]{5}\\s*-*\\s*[a-zA-Z0-9]{5}\\s*-*\\s*[a-zA-Z0-9]{5}\\s*-*\\s*[a-zA-Z0-9]{5}\\s*-*\\s*[a-zA-Z0-9]{5}").matcher(text)
        val result = if (!text.isEmpty() && matcher.find()) matcher.group(0) else ""
        return if (result.isNotEmpty()) {
            Handler(Looper.getMainLooper()).postDelayed({
                SafeLog.info(NLT_TAG, "Complete, send result and quit. ")
                finishWithResult(result)
            }, 1000)
            true
        } else {
            false
        }
    }

    /**
     * Reached from the fragment's dismiss button, and ends the activity with RESULT_CANCELED.
     */
    override fun onScanStopped() {
        SafeLog.info(NLT_TAG, "OCR scan stopped.")
        finishWithResult(null)
    }

    /**
     * Back is treated as a cancel: the result is set explicitly before finish instead of using the
     * default back handling.
     */
    override fun onBackPressed() {
        SafeLog.debug(NLT_TAG, "OcrScanActivity::onBackPressed")
        finishWithResult(null)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.nlt_activity_ocr_activation_key)

        // Unless the caller passes alwaysSupported, a device lacking Play services or a working
        // recognizer closes immediately through onScanError.
        if (!OcrScanFragment.isOcrSupported(this) && !intent.getBooleanExtra("alwaysSupported", false)) {
            SafeLog.error(NLT_TAG, "OCR dependency is not supported.")
            onScanError(OcrScanFragment.OcrError.NOT_SUPPORTED)
        } else {

            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                SafeLog.debug(NLT_TAG, "Ready to scan, add fragment.")
                // The fragment goes into id_foreground_root under TAG_FRAGMENT and builds its own
                // camera, since permission is already held here.
                supportFragmentManager.beginTransaction()
                        .add(R.id.id_foreground_root, OcrScanFragment(), TAG_FRAGMENT)
                        .commit()
            } else {
                // The rationale toast appears only when the system says an explanation is due,
                // i.e. after an earlier denial without "don't ask again".
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                    Toast.makeText(this,
                            getString(R.string.nlt_text_scanner_enable_permission),
                            Toast.LENGTH_LONG).show()
                }

                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA),
                        PERMISSION_REQUEST_CAMERA)
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            PERMISSION_REQUEST_CAMERA -> {
                // An empty grantResults, as when the request is interrupted, counts as a denial.
                // commitAllowingStateLoss avoids the exception a plain commit can throw if this
                // callback arrives after state was saved.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    SafeLog.info(NLT_TAG, "Camera permission granted, start scan")
                    supportFragmentManager.beginTransaction()
                            .add(R.id.id_foreground_root, OcrScanFragment(), TAG_FRAGMENT)
                            .commitAllowingStateLoss()
                } else {
                    // A false rationale flag after a denial means the system will not show the
                    // dialog again, so the user is sent to the app's settings page instead. The
                    // activity cancels whether or not that page opens.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                        SafeLog.info(NLT_TAG, "Camera permission denied with Don't show again")
                        Toast.makeText(this,
                                getString(R.string.nlt_text_scanner_enable_permission),
                                Toast.LENGTH_SHORT).show()
                        try {
                            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                            intent.data = Uri.fromParts("package", packageName, null)
                            startActivity(intent)
                        } catch (e: ActivityNotFoundException) {
                            SafeLog.error(NLT_TAG, "Activity not found for the intent action - ACTION_APPLICATION_DETAILS_SETTINGS & Package - $packageName")
                        }
                        finishWithResult(null)
                    } else {
                        SafeLog.warn(NLT_TAG, "Camera permission denied, send failure. ")
                        onScanError(OcrScanFragment.OcrError.PERMISSION_DENIED)
                    }
                }
            }
        }
    }

    /**
     * A null or empty value cancels; otherwise the key is returned under KEY_OCR_VALUE with
     * RESULT_OK. finish() runs in both cases.
     */
    fun finishWithResult(ocrValue: String?) {
        if (ocrValue.isNullOrEmpty()) {
            setResult(Activity.RESULT_CANCELED)
        } else {
            val intent = Intent()
            intent.putExtra(KEY_OCR_VALUE, ocrValue)
            setResult(Activity.RESULT_OK, intent)
        }
        finish()
    }

    companion object {

        const val KEY_OCR_VALUE = "key_ocr_value"
        /**
         * Only this request code is handled in onRequestPermissionsResult; any other code is
         * ignored there.
         */
        private const val PERMISSION_REQUEST_CAMERA = 99
        private const val TAG_FRAGMENT = "ocr_tag"
        private const val NLT_TAG = "nlt"
    }
}
