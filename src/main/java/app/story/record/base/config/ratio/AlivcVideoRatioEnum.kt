package app.story.record.base.config.ratio

/**
 * Aspect ratio of the recorded or edited video.
 */
enum class AlivcVideoRatioEnum {
    RATIO_MODE_3_4
}
