package com.lordenor.app.broadcast.service

import android.content.Context
import com.priralin.device.CameraDevice
import com.priralin.device.DeviceManager
import com.priralin.media.MediaMixer
import com.lordenor.app.broadcast.camera.ZoomableCamera2Source

internal suspend fun performCameraSwitch(
    useFront: Boolean,
    dm: DeviceManager,
    context: Context,
    mx: MediaMixer
) {
    val targetPosition = if (useFront) CameraDevice.Position.FRONT else CameraDevice.Position.BACK
    // No camera at the requested position: returns without touching the source, zoom or error
    // state.
    val target = dm.cameraList.firstOrNull { it.position == targetPosition } ?: return
    val source = ZoomableCamera2Source(context, target.id, BroadcastForegroundService.pendingStabilization)
    mx.attachVideo(0, source).onSuccess {
        // Updated only after a successful attach, so a failed switch keeps the previous source
        // reference.
        BroadcastForegroundService.activeCameraSource = source
        // The new source gets the stored zoom ratio.
        source.setZoom(BroadcastForegroundService.pendingZoomRatio)
        BroadcastForegroundService._cameraError.value = null
    }.onFailure {
        BroadcastForegroundService._cameraError.value = BroadcastForegroundService.describeError(it, "Не удалось переключить камеру")
    }
}
