/*
 * Runs a back-camera preview with Play services text recognition and reports through
 * OcrScanCallback. onAttach binds that callback to the parent fragment if it implements it, else
 * to the host activity. With camera permission, onCreateView builds a TextRecognizer whose
 * processor comes from TextBlockTrackerFactory(this), wraps it in a MultiDetector and feeds it
 * from a CameraSource. The camera starts only once surfaceChanged supplies a holder, stops in
 * surfaceDestroyed and is released in onDestroy. CameraOverlay draws a rectangle scaled from
 * preview to view coordinates, and isOcrSupported checks availability beforehand.
 */
package com.lanretro.nlt.internal.quavafen

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.os.Bundle
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import app.core.SafeLog
import app.quavafen.di.TextBlockTrackerFactory
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.vision.CameraSource
import com.google.android.gms.vision.MultiDetector
import com.google.android.gms.vision.MultiProcessor
import com.google.android.gms.vision.text.TextRecognizer
import com.google.android.material.color.MaterialColors
import com.pritario.safesearch.R
import java.io.IOException

class OcrScanFragment : Fragment(), SurfaceHolder.Callback {
    /**
     * Stays null when permission was missing in onCreateView, in which case surfaceChanged returns
     * without starting anything.
     */
    var cameraSource: CameraSource? = null
    lateinit var surfaceView: SurfaceView
    lateinit var cameraOverlay: CameraOverlay
    var callback: OcrScanCallback? = null

    /**
     * Each value maps to a user-facing string, and NOT_SUPPORTED and IO_EXCEPTION share one
     * generic message.
     */
    enum class OcrError {
        PERMISSION_DENIED,
        NOT_SUPPORTED,
        IO_EXCEPTION;

        fun getMessage(context: Context): String {
            return when (this) {
                PERMISSION_DENIED -> context.getString(R.string.nlt_text_scanner_camera_access_denied)
                NOT_SUPPORTED, IO_EXCEPTION -> context.getString(R.string.nlt_text_scanner_error)
            }
        }
    }

    interface OcrScanCallback {
        fun onScanError(error: OcrError)
        fun onTextDetected(text: String): Boolean
        fun onScanStopped()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        val parent = parentFragment
        // A parent fragment that implements the callback takes priority. Otherwise the activity is
        // cast, which throws ClassCastException if it does not implement OcrScanCallback.
        callback = if (parent != null && parent is OcrScanCallback) parent else activity as OcrScanCallback
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        val rootView = inflater.inflate(R.layout.nlt_fragment_ocr_scan, container, false)
        //surface view for display text scan camera.
        surfaceView = rootView.findViewById(R.id.text_scan_surface)
        // Registering here lets surfaceChanged start the camera once the surface has a size.
        surfaceView.holder.addCallback(this)

        cameraOverlay = rootView.findViewById(R.id.text_scan_overlay)

        // Dismiss only notifies the callback and leaves it to the host to finish.
        rootView.findViewById<View>(R.id.text_scan_btn_dismiss).setOnClickListener { callback?.onScanStopped() }

        val app = activity!!
        if (ContextCompat.checkSelfPermission(app, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            SafeLog.info(NLT_TAG, "Permission granted. Create the camera.")
            // A text recognizer is created to find text.
            val textRecognizer = TextRecognizer.Builder(app).build()

            // The factory receives this fragment, and the MultiProcessor built from it hands each
            // item the recognizer detects to a tracker that the factory creates.
            val factory = TextBlockTrackerFactory(this)
            val processor = MultiProcessor.Builder(factory).build()
            textRecognizer.setProcessor(processor)

            val multiDetector = MultiDetector.Builder().add(textRecognizer).build()

            // Creates the camera.
            cameraSource = CameraSource.Builder(app, multiDetector).setFacing(CameraSource.CAMERA_FACING_BACK)
                    .setRequestedFps(10.0f).setAutoFocusEnabled(true).build()
        } else {
            // Without permission no camera is built and PERMISSION_DENIED is reported, but the
            // view is still returned.
            this.callback?.onScanError(OcrError.PERMISSION_DENIED)
        }

        return rootView
    }

    override fun onDestroy() {
        super.onDestroy()
        SafeLog.debug(NLT_TAG, "release the resources. ")
        try {
            // A failure while freeing the camera and detectors is logged so that teardown
            // continues.
            cameraSource?.release()
        } catch (e: Exception) {
            SafeLog.log(Log.ERROR, NLT_TAG, "IO exception when release the resource.", e)
        }

    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        SafeLog.debug(NLT_TAG,
                "Surface view changed. Format[$format], Width[$width], Height[$height]")

        // The surface view is laid out to the reported size before the preview starts on it.
        surfaceView.layout(0, 0, width, height)

        try {
            SafeLog.debug(NLT_TAG, "Ready to start camera source. ")
            // A null cameraSource returns from inside the try, so nothing starts and no error is
            // reported.
            val source = cameraSource ?: return
            source.start(surfaceView.holder)
        } catch (e: IOException) {
            SafeLog.log(Log.ERROR, NLT_TAG, "IO exception when start camera source. ", e)
            callback?.onScanError(OcrError.IO_EXCEPTION)
        }
    }

    /**
     * Starting is left to surfaceChanged, which the system calls after creation with the surface
     * size.
     */
    override fun surfaceCreated(holder: SurfaceHolder) {}

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        SafeLog.debug(NLT_TAG, "Surface view destroyed.")
        // Only stop is called here, so surfaceChanged can start the same source again on a new
        // surface, and only onDestroy releases it.
        cameraSource?.stop()
    }

    /**
     * Nothing is drawn until borderBox is set, and previewWidth and previewHeight give the frame
     * size that the box is measured in.
     */
    class CameraOverlay(context: Context, attrs: AttributeSet) : View(context, attrs) {
        val paint: Paint = Paint()
        var previewWidth: Int = 0
        var previewHeight: Int = 0
        var borderBox: Rect? = null

        init {
            // Stroke color comes from the theme attribute colorSuccess, drawn as an 8-pixel
            // outline rather than a fill.
            paint.color = MaterialColors.getColor(this, R.attr.colorSuccess)
            paint.strokeWidth = 8f
            paint.style = Paint.Style.STROKE
        }

        override fun onDraw(canvas: Canvas) {
            super.onDraw(canvas)
            borderBox?.let {
                var widthRate = 1f
                var heightRate = 1f
                // While either preview size is 0 both rates stay 1, so the box is drawn unscaled
                // and no division by zero occurs.
                if (previewHeight != 0 && previewWidth != 0) {
                    widthRate = width.toFloat() / previewWidth.toFloat()
                    heightRate = height.toFloat() / previewHeight.toFloat()
                }

                SafeLog.debug(NLT_TAG, "BorderBox: Left[${it.left}],Top[${it.top}],Right[${it.right}],Bottom[${it.bottom}]")

                // A copy of borderBox is scaled from preview to view coordinates. For example, a
                // 640-wide preview in a 1280-wide view gives a rate of 2, so left 100 becomes 200.
                val box = Rect(it)
                box.left = (it.left * widthRate).toInt()
                box.top = (it.top * heightRate).toInt()
                box.bottom = (it.bottom * heightRate).toInt()
                box.right = (it.right * widthRate).toInt()
                canvas.drawRect(box, paint)
            }
        }
    }

    companion object {
        private const val NLT_TAG = "nlt"

        /**
         * Both Play services must report SUCCESS and the recognizer must be operational. A
         * temporary recognizer is built only to query isOperational, then released at once.
         */
        fun isOcrSupported(context: Context): Boolean {
            val isGooglePlayServicesAvailable = GoogleApiAvailability.getInstance()
                    .isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS
            val textRecognizer = TextRecognizer.Builder(context).build()
            val isOperational = textRecognizer.isOperational
            textRecognizer.release()
            SafeLog.info(NLT_TAG, "IsOcrKeySupported isGPServiceOk[$isGooglePlayServicesAvailable], isDetectorOk[$isOperational]")
            return isGooglePlayServicesAvailable && isOperational
        }
    }
}
