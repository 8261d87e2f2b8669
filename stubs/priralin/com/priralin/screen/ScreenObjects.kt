// Stand-in for the PriraLin streaming library (stubs/priralin): the mixer's screen, a container
// of objects drawn in order onto a Canvas. The stand-in mixer composites no frames, so draw() is
// called only by whoever wants the picture (e.g. a test with a Canvas).
package com.priralin.screen

import android.graphics.Canvas
import android.util.Size
import android.view.Surface
import java.util.concurrent.CopyOnWriteArrayList

open class ScreenObject {
    open fun draw(canvas: Canvas) {}
}

open class ScreenObjectContainer : ScreenObject() {
    private val children = CopyOnWriteArrayList<ScreenObject>()

    val childCount: Int get() = children.size

    fun addChild(child: ScreenObject) {
        if (child !in children) children.add(child)
    }

    fun removeChild(child: ScreenObject) {
        children.remove(child)
    }

    override fun draw(canvas: Canvas) {
        children.forEach { it.draw(canvas) }
    }
}

/** The camera picture on the screen: the mixer hands its listener the Surface to fill. */
class VideoScreenObject : ScreenObject() {
    var listener: OnSurfaceChangedListener? = null
    internal var surfaceSize: Size = Size(1280, 720)

    fun setVideoSize(size: Size) {
        surfaceSize = size
    }

    /** Lays the picture out again at the next frame; the stand-in lays out nothing. */
    fun invalidateLayout() {}

    interface OnSurfaceChangedListener {
        fun onSurfaceChanged(surface: Surface)
    }
}
