/*
 * Launches the media editor for a single still image and computes the heights the story editor
 * lays out against. startEditor wraps the path in one MediaInfo and passes it, with a fixed
 * encoder configuration, to AliyunMediaBuild.start. The height helpers scale pixel heights so that
 * a frame as wide as the screen maps onto a 720-pixel reference. getScreenHeight uses the real
 * display size on MIUI when a context is available, and ScreenMetrics otherwise.
 */
package app.story.edit

import android.content.Context
import android.graphics.Point
import android.util.Log
import android.view.WindowManager
import app.display.ScreenMetrics
import app.story.media.editor.AliyunMediaBuild
import app.story.media.editor.MediaActivityConfig
import app.story.media.editor.MediaInfo
import app.story.record.base.config.ratio.AlivcVideoRatioEnum
import app.update.AppContext
import com.aliyun.apsaravideo.music.utils.NotchScreenUtil
import com.aliyun.svideo.sdk.external.struct.common.VideoQuality
import com.aliyun.svideo.sdk.external.struct.encoder.VideoCodecs

class StoryEditor {

    companion object Launcher {

        /**
         * i is forwarded unchanged to AliyunMediaBuild.start, while the request code inside the
         * config is fixed at 2.
         */
        fun startEditor(act: Context, path: String, i:Int) {
            Log.d("record_activity", "startEditorActivity 2")
            val config = MediaActivityConfig.Builder().apply {
                requestCode(2)
                recordMode(3)
                useGPUBeauty(false)
                useAudioEffect(false)
                groupName("community")
                qualityMode(AlivcVideoRatioEnum.RATIO_MODE_3_4)
                frameRate(30)
                gop(5)
                minVideoDuration(2500)
                videoQuality(VideoQuality.HD)
                videoCodec(VideoCodecs.H264_HARDWARE)
            }.build()

            // The image serves as its own thumbnail, and its duration is zero because it is a
            // still picture.
            val mediaInfo = MediaInfo()
            mediaInfo.filePath = path
            mediaInfo.thumbPath = mediaInfo.filePath
            mediaInfo.displayName = "pic"
            mediaInfo.duration = 0L
            mediaInfo.crop_mode = 100
            mediaInfo.createTime = System.currentTimeMillis()
            mediaInfo.material_type = false
            mediaInfo.rotation = 1
            mediaInfo.sizeType = 1
            mediaInfo.type = "image/png"

            AliyunMediaBuild.start(act, config, arrayListOf(mediaInfo), i)
        }

        fun videoHeight(heightAdjusted: Boolean) = if(heightAdjusted) 720 else ScreenMetrics.screenWidth
        /**
         * Always scales against the 720 reference: on a 1080-wide screen, 1920 becomes round(720 *
         * 1920 / 1080) = 1280.
         */
        fun adjustHeight(height: Int) = Math.round(videoHeight(true) * (height*1f/ScreenMetrics.screenWidth)).also {
            Log.d("story", "adjustHeight:${it}")
        }

        /**
         * With no context the plain ScreenMetrics height is used; on MIUI the real display height
         * minus the status bar is used instead.
         */
        fun getScreenHeight(adjust:Boolean): Int = AppContext.getContext()?.let { ctx ->
            if(NotchScreenUtil.checkMiUI(ctx)) {
                // Acquire the complete full screen height
                val point = Point()
                // If no WindowManager is obtained, point keeps its 0,0 default and only the status
                // bar height is subtracted.
                val wm = app.util.AppHolder.context?.getSystemService(app.util.AppHolder.systemServices.getValue(WindowManager::class.java)) as? WindowManager
                wm?.let {
                    it.defaultDisplay.getRealSize(point)
                }

                // The status bar height is looked up by name from the platform's dimen resources.
                val statusBarHeightId: Int = ctx.resources.getIdentifier("status_bar_height", "dimen", "android")
                val statusBarHeight: Int = ctx.resources.getDimensionPixelSize(statusBarHeightId)

                (point.y - statusBarHeight).let { if(adjust)  adjustHeight(it) else it }
            }else {
                if(adjust) adjustHeight(ScreenMetrics.screenHeight) else ScreenMetrics.screenHeight
            }
        } ?: (if(adjust) adjustHeight(ScreenMetrics.screenHeight) else ScreenMetrics.screenHeight)

    }
}
