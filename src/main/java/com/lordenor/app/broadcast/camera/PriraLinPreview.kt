package com.lordenor.app.broadcast.camera

import android.graphics.Color
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import com.priralin.graphics.VideoGravity
import com.priralin.stream.Stream
import com.priralin.view.HkSurfaceView

/**
 * Живое превью потока PriraLin в [HkSurfaceView]: `stream.registerOutput(view)`
 * для каждого нового stream и `stream.unregisterOutput(view)` при его смене или уходе из композиции.
 *
 * [gravity] задаёт вписывание видео во вью (по умолчанию RESIZE_ASPECT_FILL).
 *
 * [HkSurfaceView] держится через [remember], поэтому переживает recomposition.
 */
@Composable
fun PriraLinPreview(
    stream: Stream,
    modifier: Modifier = Modifier,
    gravity: VideoGravity? = VideoGravity.RESIZE_ASPECT_FILL,
) {
    val context = LocalContext.current
    // remember(context): новый View при смене контекста.
    val view = remember(context) { HkSurfaceView(context) }
    // Снимаем output при уходе из композиции или смене stream.
    DisposableEffect(stream) {
        // Registered for each stream, as a rebuilt session publishes a new one; unregistered when
        // it changes or the view leaves, so no stream keeps the detached view as an output.
        stream.registerOutput(view)
        onDispose { stream.unregisterOutput(view) }
    }
    AndroidView(
        modifier = modifier,
        factory = {
            // VideoGravity задаёт, как источник вписывается во вью.
            view.videoGravity = gravity
            view.setBackgroundColor(Color.BLACK)
            view
        },
    )
}
