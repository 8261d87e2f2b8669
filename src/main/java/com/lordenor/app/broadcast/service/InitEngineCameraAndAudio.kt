package com.lordenor.app.broadcast.service

import android.content.Context
import com.priralin.device.CameraDevice
import com.priralin.device.DeviceManager
import com.priralin.media.MediaMixer
import com.lordenor.app.broadcast.audio.SilenceSafeAudioSource
import com.lordenor.app.broadcast.camera.ZoomableCamera2Source

/**
 * Подключает к микшеру камеру (с нужной стороны, иначе первую найденную) и, если [micEnabled],
 * микрофон, после чего запускает микшер.
 */
internal suspend fun initEngineCameraAndAudio(
    dm: DeviceManager,
    useFrontCamera: Boolean,
    context: Context,
    mx: MediaMixer,
    micEnabled: Boolean,
) {
    val list = dm.cameraList
    val wanted =
        if (useFrontCamera) CameraDevice.Position.FRONT else CameraDevice.Position.BACK
    // If no camera faces the wanted side, the first listed camera is used; an empty list gives
    // null, so only an error is published.
    val cameraInfo =
        list.firstOrNull { it.position == wanted } ?: list.firstOrNull()
    if (cameraInfo == null) {
        BroadcastForegroundService._cameraError.value = "Камера не найдена на устройстве"
    } else {
        // Свой наследник Camera2Source: поддерживает зум и стабилизацию.
        val cam = ZoomableCamera2Source(context, cameraInfo.id, BroadcastForegroundService.pendingStabilization)
        val video = mx.attachVideo(0, cam)
        // The source and zoom are recorded only after a successful attach, so a failed camera
        // never becomes activeCameraSource.
        if (video.isSuccess) {
            // Камера подключена — запоминаем источник и выставляем запрошенный зум (pendingZoomRatio).
            BroadcastForegroundService.activeCameraSource = cam
            cam.setZoom(BroadcastForegroundService.pendingZoomRatio)
            BroadcastForegroundService._cameraError.value = null
        }
        video.exceptionOrNull()?.let { e ->
            BroadcastForegroundService._cameraError.value =
                BroadcastForegroundService.describeError(e, "Не удалось подключить камеру")
        }
    }

    // Audio is attached whatever the camera outcome, and the mixer starts even without video.
    if (micEnabled) {
        // Микрофон с нативной частотой дискретизации устройства.
        val audio = SilenceSafeAudioSource(context, BroadcastForegroundService.nativeAudioSampleRate(context))
        BroadcastForegroundService.activeAudioSource = audio
        mx.attachAudio(0, audio)
    }
    BroadcastForegroundService._micAvailable.value = micEnabled

    // источники подключены → запускаем микшер
    mx.startRunning()
}
