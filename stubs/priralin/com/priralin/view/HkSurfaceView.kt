// Stand-in for the PriraLin streaming library (stubs/priralin): the preview view. It is a plain
// SurfaceView that a Stream keeps as an output; the stand-in draws no picture on it.
package com.priralin.view

import android.content.Context
import android.view.SurfaceView
import com.priralin.graphics.VideoGravity
import com.priralin.stream.StreamOutput

class HkSurfaceView(context: Context) : SurfaceView(context), StreamOutput {
    var videoGravity: VideoGravity? = VideoGravity.RESIZE_ASPECT_FILL
}
