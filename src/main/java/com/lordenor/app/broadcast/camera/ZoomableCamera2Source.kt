package com.lordenor.app.broadcast.camera

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Rect
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.params.OutputConfiguration
import android.hardware.camera2.params.SessionConfiguration
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.util.Log
import android.view.Surface
import com.priralin.media.MediaMixer
import com.priralin.media.source.VideoSource
import com.priralin.screen.VideoScreenObject
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine
import java.util.concurrent.Executors
import kotlin.coroutines.resume
import kotlin.math.abs

/**
 * Camera2 source for PriraLin that exposes SCALER_CROP_REGION zoom and
 * stabilization mode control.
 */
@SuppressLint("MissingPermission")
class ZoomableCamera2Source(
    private val context: Context,
    val cameraId: String,
    /** When true (default) we ask for the best stabilization the camera
     * supports (optical preferred, electronic otherwise). When false we
     * explicitly disable both. */
    private val stabilizationEnabled: Boolean = true,
) : VideoSource, VideoScreenObject.OnSurfaceChangedListener {

    companion object {
        private const val TAG = "ZoomableCamera2Source"

        /** Diagnostic readouts updated whenever a capture request is built.
         * Shared by all instances, so they report the latest values. */
        @Volatile var lastFrameRateRange: String? = null
        @Volatile var lastFrameRateUpper: Int? = null
        @Volatile var lastStabilization: String = "?"
    }

    private val manager =
        context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
    private var device: CameraDevice? = null
    private var session: CameraCaptureSession? = null
    private var pendingSurface: Surface? = null

    /** Active capture-request builder, kept so we can rebuild with the
     * updated SCALER_CROP_REGION when zoom changes mid-stream. */
    private var previewRequestBuilder: CaptureRequest.Builder? = null

    private var characteristics: CameraCharacteristics? = null
    private val executor = Executors.newSingleThreadExecutor()
    override val video: VideoScreenObject by lazy {
        VideoScreenObject().apply {
            listener = this@ZoomableCamera2Source
        }
    }
    private val handlerThread: HandlerThread by lazy {
        HandlerThread(TAG).apply { start() }
    }
    private val handler: Handler by lazy { Handler(handlerThread.looper) }
    private var continuation: CancellableContinuation<Result<Unit>>? = null

    /** Zoom ratio (1f .. maxZoomRatio). Updated by [setZoom]. */
    var zoomRatio: Float = 1f
        private set

    /** Maximum zoom ratio supported by the underlying camera. */
    val maxZoomRatio: Float
        get() = characteristics
            ?.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM)
            ?: 1f

    val isHealthy: Boolean get() = device != null && session != null

    private val stateCallback = object : CameraDevice.StateCallback() {
        override fun onOpened(cameraDevice: CameraDevice) {
            device = cameraDevice
            // The device is stored before the session step below, because
            // createCaptureSessionIfReady returns early while device is null.
            continuation?.resume(Result.success(Unit))
            continuation = null
            // This covers the case where the surface arrived before the camera finished opening.
            // Otherwise onSurfaceChanged starts the session once the surface arrives.
            createCaptureSessionIfReady()
        }

        override fun onDisconnected(cameraDevice: CameraDevice) {
            cameraDevice.close()
            // The field is cleared only if it still holds this device, so a late callback from an
            // older device cannot null out a newer one.
            if (device == cameraDevice) device = null
            failPendingOpen("Камера отключена")
        }

        override fun onError(cameraDevice: CameraDevice, error: Int) {
            Log.e(TAG, "onError($cameraDevice, $error)")
            cameraDevice.close()
            if (device == cameraDevice) device = null
            failPendingOpen("Ошибка камеры ($error)")
        }
    }

    /** An open that is still waiting ends with this failure rather than waiting forever. */
    private fun failPendingOpen(message: String) {
        continuation?.resume(Result.failure(IllegalStateException(message)))
        continuation = null
    }

    override suspend fun open(mixer: MediaMixer): Result<Unit> =
        suspendCancellableCoroutine { cont ->
            continuation = cont
            characteristics = manager.getCameraCharacteristics(cameraId)
            // pickVideoSize reads characteristics, so it must run after the assignment above.
            pickVideoSize()
            // API 28 and newer take callbacks on the executor. Older releases use the handler
            // thread.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                manager.openCamera(cameraId, executor, stateCallback)
            } else {
                manager.openCamera(cameraId, stateCallback, handler)
            }
        }

    /**
     * Each close is wrapped separately so a failure in one still lets the other run. The result is
     * always success.
     */
    override suspend fun close(): Result<Unit> {
        runCatching { session?.close() }
        runCatching { device?.close() }
        session = null
        device = null
        previewRequestBuilder = null
        pendingSurface = null
        return Result.success(Unit)
    }

    override fun onSurfaceChanged(surface: Surface) {
        // A newer surface replaces any earlier one that has not been used yet.
        pendingSurface = surface
        createCaptureSessionIfReady()
    }

    /**
     * This runs from both onOpened and onSurfaceChanged. Whichever of the device and the surface
     * arrives second builds the session, and the first call returns early.
     */
    private fun createCaptureSessionIfReady() {
        val cam = device ?: return
        val surface = pendingSurface ?: return

        val builder = cam.createCaptureRequest(CameraDevice.TEMPLATE_RECORD)
        builder.addTarget(surface)
        applyZoom(builder)
        applyStableFrameRate(builder)
        applyStabilization(builder)
        // The builder is kept so setZoom can rewrite SCALER_CROP_REGION and resend it as the
        // repeating request.
        previewRequestBuilder = builder
        val request = builder.build()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            cam.createCaptureSession(
                SessionConfiguration(
                    SessionConfiguration.SESSION_REGULAR,
                    listOf(OutputConfiguration(surface)),
                    executor,
                    object : CameraCaptureSession.StateCallback() {
                        override fun onConfigured(s: CameraCaptureSession) {
                            // The session is recorded only once the repeating request runs, so a
                            // failure to start it leaves the source unhealthy.
                            if (runCatching { s.setRepeatingRequest(request, null, null) }.isSuccess) session = s
                        }

                        override fun onConfigureFailed(s: CameraCaptureSession) {
                            session = null
                        }
                    },
                )
            )
        } else {
            @Suppress("DEPRECATION")
            cam.createCaptureSession(
                listOf(surface),
                object : CameraCaptureSession.StateCallback() {
                    override fun onConfigured(s: CameraCaptureSession) {
                        if (runCatching { s.setRepeatingRequest(request, null, null) }.isSuccess) session = s
                    }

                    override fun onConfigureFailed(s: CameraCaptureSession) {
                        session = null
                    }
                },
                handler,
            )
        }
    }

    /** Update the camera's zoom and rebuild the repeating request so the
     * change takes effect live. [ratio] is clamped to [1f, maxZoomRatio]. */
    fun setZoom(ratio: Float) {
        // The upper bound is raised to at least 1f because coerceIn throws when max is below min,
        // which happens if the camera reports a max zoom under 1.
        zoomRatio = ratio.coerceIn(1f, maxZoomRatio.coerceAtLeast(1f))
        // Before a session exists only zoomRatio is stored. applyZoom reads it when the first
        // request is built.
        val builder = previewRequestBuilder ?: return
        applyZoom(builder)
        val s = session ?: return
        runCatching { s.setRepeatingRequest(builder.build(), null, null) }
    }

    /** Lock the AE target FPS range, preferring a range capped at 30 fps
     * and otherwise the range with the highest upper bound. */
    private fun applyStableFrameRate(builder: CaptureRequest.Builder) {
        val ch = characteristics ?: return
        val ranges = ch.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES)
            ?: return
        // Prefer the narrowest range whose UPPER == 30. When the camera has
        // 60-fps modes, we still pick 30.
        val target = ranges.filter { it.upper == 30 }.maxByOrNull { it.lower }
            ?: ranges.maxByOrNull { it.upper }
            ?: return
        // These are written to the shared companion readouts, so with several instances they show
        // whichever built a request last.
        lastFrameRateRange = "${target.lower}-${target.upper}"
        lastFrameRateUpper = target.upper
        builder.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, target)
    }

    /** Pick a stabilization strategy + apply. If [stabilizationEnabled]
     * is false, force off. Otherwise prefer optical, then electronic. */
    private fun applyStabilization(builder: CaptureRequest.Builder) {
        if (!stabilizationEnabled) {
            builder.set(
                CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE,
                CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE_OFF,
            )
            // Failure to set the optical key is ignored, so the video stabilization OFF set above
            // still takes effect.
            runCatching {
                builder.set(
                    CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE,
                    CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE_OFF,
                )
            }
            lastStabilization = "off-by-operator"
            return
        }

        // Optical stabilization is preferred when the device advertises it.
        // Electronic mode is switched off alongside it.
        val opticalModes = characteristics
            ?.get(CameraCharacteristics.LENS_INFO_AVAILABLE_OPTICAL_STABILIZATION)
        if (opticalModes != null &&
            opticalModes.contains(CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE_ON)
        ) {
            builder.set(
                CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE,
                CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE_ON,
            )
            // Electronic stabilization is forced off here, so optical and electronic modes are
            // never requested together.
            builder.set(
                CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE,
                CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE_OFF,
            )
            lastStabilization = "optical"
            return
        }

        // Fall back to electronic video stabilization.
        val videoModes = characteristics
            ?.get(CameraCharacteristics.CONTROL_AVAILABLE_VIDEO_STABILIZATION_MODES)
        if (videoModes != null &&
            videoModes.contains(CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE_ON)
        ) {
            builder.set(
                CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE,
                CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE_ON,
            )
            lastStabilization = "electronic"
            return
        }
        lastStabilization = "none"
    }

    /** Set SCALER_CROP_REGION on [builder] using the current [zoomRatio]
     * and the active array size. Zoom 1.0 = full sensor view. */
    private fun applyZoom(builder: CaptureRequest.Builder) {
        val ch = characteristics ?: return
        val sensor: Rect = ch.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE)
            ?: return
        // Ratios at or below 1 send the whole active array, meaning no crop.
        if (zoomRatio <= 1f) {
            builder.set(CaptureRequest.SCALER_CROP_REGION, sensor)
            return
        }
        // At zoom 2 on a 4000x3000 array, the crop is 2000x1500. It is centred at left 1000 and
        // top 750, giving Rect(1000, 750, 3000, 2250). coerceAtLeast(1) keeps the crop non-empty
        // at extreme ratios.
        val cropW = (sensor.width() / zoomRatio).toInt().coerceAtLeast(1)
        val cropH = (sensor.height() / zoomRatio).toInt().coerceAtLeast(1)
        // The crop is offset by sensor.left and sensor.top because the active array need not start
        // at 0,0.
        val left = sensor.left + (sensor.width() - cropW) / 2
        val top = sensor.top + (sensor.height() - cropH) / 2
        builder.set(CaptureRequest.SCALER_CROP_REGION, Rect(left, top, left + cropW, top + cropH))
    }

    /** Pick a 16:9 video size close to 1280x720. When no 16:9 size exists,
     * chooses among the three sizes with the closest aspect ratio. */
    private fun pickVideoSize() {
        val ch = characteristics ?: return
        val map = ch.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)
            ?: return
        val sizes = map.getOutputSizes(SurfaceTexture::class.java) ?: return
        // Prefer 16:9 with area closest to 1280x720.
        val target16x9 = sizes.filter {
            // The 0.02 tolerance accepts sizes like 1920x1088, whose ratio of about 1.765 is 0.013
            // from 16:9.
            abs(it.width.toFloat() / it.height - 16f / 9f) < 0.02f
        }
        // Without any 16:9 size, the three sizes nearest 16:9 in ratio are compared by area
        // instead.
        val pick = (target16x9.ifEmpty { sizes.sortedBy { abs(it.width.toFloat() / it.height - 16f / 9f) }.take(3) })
            .minByOrNull { abs(it.width * it.height - 1280 * 720) }
        if (pick != null) {
            video.setVideoSize(pick)
        }
    }
}
