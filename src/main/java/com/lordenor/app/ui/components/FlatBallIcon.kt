package com.lordenor.app.ui.components

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint

/**
 * A flat football drawn with android.graphics: a filled circle of [color], [size] across, centred
 * on ([cx], [cy]), with a white pentagon in the middle.
 */
fun drawFlatBallIcon(canvas: Canvas, cx: Float, cy: Float, size: Float, color: Int) {
    val r = size / 2
    val fill = Paint(Paint.ANTI_ALIAS_FLAG).apply { this.color = color }
    canvas.drawCircle(cx, cy, r, fill)
    val patch = android.graphics.Path()
    for (i in 0 until 5) {
        val a = Math.toRadians(-90.0 + i * 72.0)
        val x = cx + (r * 0.45f * Math.cos(a)).toFloat()
        val y = cy + (r * 0.45f * Math.sin(a)).toFloat()
        if (i == 0) patch.moveTo(x, y) else patch.lineTo(x, y)
    }
    patch.close()
    canvas.drawPath(patch, Paint(Paint.ANTI_ALIAS_FLAG).apply { this.color = Color.WHITE })
}
