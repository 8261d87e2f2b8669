// Stand-in for the PriraLin streaming library (stubs/priralin): how a preview fits the video.
package com.priralin.graphics

enum class VideoGravity { RESIZE, RESIZE_ASPECT, RESIZE_ASPECT_FILL }
