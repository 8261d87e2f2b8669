// Stand-in for the PriraLin streaming library (stubs/priralin): encoder settings as the app sets
// them. The stand-in's encoder only reads the bitrates (see media/MixerOutput.kt).
package com.priralin.codec

/** One extra MediaFormat key for the video encoder, e.g. "bitrate-mode". */
data class CodecOption(val key: String, val value: Any)

enum class VideoCodecProfileLevel { H264_BASELINE_3_1, H264_MAIN_3_1 }
