/*
 * Fixed file paths for story editing: images, video and audio intermediates live under the app's
 * internal files directory, while camera output goes to shared external storage. Every value is
 * computed once, when the object is first used, so AppUtils.getApp() must already return the
 * application at that point.
 */
package app.story.edit

import android.os.Environment
import cn.com.cybetix.pick.utils.AppUtils

object StoragePaths {

    val storyDir = AppUtils.getApp().filesDir.absolutePath + "/Soda/story"
    /**
     * Unlike the other roots, this one is on external storage, so writes here depend on storage
     * state and permissions.
     */
    val cameraDir = Environment.getExternalStorageDirectory().absolutePath + "/Pick/camera"
    /**
     * Audio temp files and the downloaded track go under this directory; images and video go under
     * storyDir.
     */
    val musicDir = AppUtils.getApp().filesDir.absolutePath + "/Soda/music"

    // マージ後の画像の保存先
    val mergedPngPath = "$storyDir/final_merged.png"
    // カメラ撮影した画像の保存先
    val takePhotoTmpPath = "$storyDir/take_photo_tmp.png"

    // テキストを含む画像
    val tempTextPicPath = "$storyDir/temp_text_pic.png"
    // 合成したビデオの保存先
    val composeVideoPath = "$storyDir/output_compose_video.mp4"
    // 合成したビデオ(途中のテンプファイル)の保存先
    val composeVideoTempPath = "$storyDir/output_compose_video_temp.mp4"
    // 音声pcmデータ(途中のテンプファイル)
    val soundTempPcmPath = "$musicDir/output_sound_temp.pcm"
    // 音声mp3データ(途中のテンプファイル)
    val soundTempMp3Path = "$musicDir/output_sound_temp.mp3"
    // ダウンロードしたサウンドトラックの保存先
    val downloadMusicPath = AppUtils.getApp().filesDir.absolutePath + "/Soda/music/downloadFilePath.mp3"
    // ミックスした音声データの保存先
    val mixedSoundPath = "$musicDir/output_sound_temp_mix.mp3"

}
