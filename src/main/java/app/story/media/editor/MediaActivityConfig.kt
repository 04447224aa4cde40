/*
 * Holds an immutable set of recording and encoding settings. Builder collects values through
 * chained setters, and build() hands the builder to the private constructor, which copies each
 * field once. Changing the builder later does not affect a config that was already built.
 */
package app.story.media.editor

import app.story.record.base.config.ratio.AlivcVideoRatioEnum
import com.aliyun.svideo.sdk.external.struct.common.VideoQuality
import com.aliyun.svideo.sdk.external.struct.encoder.VideoCodecs

/**
 * Recording and encoding settings for the media editor, built with [Builder].
 */
class MediaActivityConfig private constructor(builder: Builder) {
    /**
     * Every property is read from the builder when the config is constructed. A setting that was
     * never set keeps the builder's default of 0, false or null.
     */
    val requestCode: Int = builder.requestCode
    val recordMode: Int = builder.recordMode
    val useGPUBeauty: Boolean = builder.useGPUBeauty
    val useAudioEffect: Boolean = builder.useAudioEffect
    val groupName: String? = builder.groupName
    val qualityMode: AlivcVideoRatioEnum? = builder.qualityMode
    val frameRate: Int = builder.frameRate
    val gop: Int = builder.gop
    val minVideoDuration: Int = builder.minVideoDuration
    val videoQuality: VideoQuality? = builder.videoQuality
    val videoCodec: VideoCodecs? = builder.videoCodec

    /**
     * Each setter stores one value and returns the same builder through apply, so calls can be
     * chained. If a setter is called twice, the last value wins.
     */
    class Builder {
        internal var requestCode = 0
        internal var recordMode = 0
        internal var useGPUBeauty = false
        internal var useAudioEffect = false
        internal var groupName: String? = null
        internal var qualityMode: AlivcVideoRatioEnum? = null
        internal var frameRate = 0
        internal var gop = 0
        internal var minVideoDuration = 0
        internal var videoQuality: VideoQuality? = null
        internal var videoCodec: VideoCodecs? = null

        fun requestCode(requestCode: Int) = apply { this.requestCode = requestCode }

        fun recordMode(recordMode: Int) = apply { this.recordMode = recordMode }

        fun useGPUBeauty(useGPUBeauty: Boolean) = apply { this.useGPUBeauty = useGPUBeauty }

        fun useAudioEffect(useAudioEffect: Boolean) = apply { this.useAudioEffect = useAudioEffect }

        fun groupName(groupName: String) = apply { this.groupName = groupName }

        fun qualityMode(qualityMode: AlivcVideoRatioEnum) = apply { this.qualityMode = qualityMode }

        fun frameRate(frameRate: Int) = apply { this.frameRate = frameRate }

        fun gop(gop: Int) = apply { this.gop = gop }

        fun minVideoDuration(minVideoDuration: Int) = apply { this.minVideoDuration = minVideoDuration }

        fun videoQuality(videoQuality: VideoQuality) = apply { this.videoQuality = videoQuality }

        fun videoCodec(videoCodec: VideoCodecs) = apply { this.videoCodec = videoCodec }

        /**
         * Can be called more than once. Each call makes a new config from the builder's current
         * values.
         */
        fun build(): MediaActivityConfig = MediaActivityConfig(this)
    }
}
