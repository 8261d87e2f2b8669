// Stand-in for the PriraLin streaming library (stubs/priralin): the cameras that the system's
// CameraManager lists, each with the side it faces.
package com.priralin.device

import android.content.Context
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager

class DeviceManager(context: Context) {
    private val manager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
    @Volatile private var released = false

    /** Read from the system each time; empty once released or when the system has no cameras. */
    val cameraList: List<CameraDevice>
        get() {
            if (released) return emptyList()
            return runCatching {
                manager.cameraIdList.map { id ->
                    val facing = manager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING)
                    val front = facing == CameraCharacteristics.LENS_FACING_FRONT
                    CameraDevice(id, if (front) CameraDevice.Position.FRONT else CameraDevice.Position.BACK)
                }
            }.getOrDefault(emptyList())
        }

    fun release() {
        released = true
    }
}

class CameraDevice(val id: String, val position: Position) {
    enum class Position { FRONT, BACK }
}
