/*
 * Lets the user record a voice track over an activity's backing music, preview the result and
 * publish it as a pick. openRecordSound asks for audio permission and passes the publish info as
 * an intent extra. initPreData reads that extra, initData downloads the backing track into
 * audioPath, and initViews wires one button that steps through the RecordState values of
 * recordWrapper. When a long enough take is stopped, composeAudio mixes it with audioPath on an IO
 * thread; the file at the cache path is what playWrapper previews and uploadRecording sends. A 100
 * ms timer keeps the time label in step with recording or playback, and every subscription is
 * added to disposableBag.
 */
package cn.com.cybetix.pick.app.sound.record

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.text.method.ScrollingMovementMethod
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.pick.list.data.PickRepository
import app.upload.photo.UploadModel
import app.pick.publish.PickPublishResult
import app.route.RouteNavigator
import app.player.PlayerEventListener
import app.recorder.RecordCallback
import app.recorder.RecordState
import app.media.audio.AudioUtil
import app.net.ErrorHandler
import app.pick.model.EventTracker
import app.ui.loading.LoadingDialogManager
import app.util2.ActivityLogger
import app.util2.ToastUtils
import app.emoji.io.FileUtils
import cn.com.cybetix.pick.R
import cn.com.cybetix.pick.app.main.MainActivity
import cn.com.cybetix.pick.app.pick.entity.ActivityInfoWithPicks
import cn.com.cybetix.pick.app.pick.entity.WrapperPublishPickInfo
import cn.com.cybetix.pick.app.route.activity.RouteLoadingActivity
import cn.com.cybetix.pick.app.sound.paly.PlaySoundWrapper
import cn.com.cybetix.pick.base.BaseActivity
import cn.com.cybetix.pick.sys.PermissionModel
import cn.com.cybetix.pick.widget.WeightFrameLayout
import cn.com.cybetix.pick.widget.WeightImageView
import cn.com.cybetix.pick.widget.WeightLinearLayout
import app.story.edit.StoragePaths
import event.hub.EventHub
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * Acts as the record listener of recordWrapper, set in initListener. Both callbacks are empty
 * because the screen reads recorder state by polling in the timer instead.
 */
class RecordSoundActivity : BaseActivity(), RecordCallback {

    override val layoutId: Int?
        get() = R.layout.activity_record_sound

    /**
     * Local path of the downloaded backing track, passed both to startSession and to the mix. It
     * stays empty when the activity has no media URL.
     */
    var audioPath: String = ""
        private set
    /**
     * Taken from publishInfo in initPreData. The titles, the lyrics and the activity id used for
     * publishing all come from it.
     */
    var activityWithPicks: ActivityInfoWithPicks? = null
        private set
    var publishInfo: WrapperPublishPickInfo? = null
        private set
    /**
     * Both wrappers are built with the activity object, before onCreate, and live as long as it
     * does. resetViews and stopPlayback release the player rather than replace it.
     */
    val recordWrapper: RecordSoundWrapper = RecordSoundWrapper(this)
    val playWrapper: PlaySoundWrapper = PlaySoundWrapper(this@RecordSoundActivity)

    companion object {
        // Does nothing when info is null or when context is not a FragmentActivity. A
        // RouteLoadingActivity caller is finished whether permission is granted or denied, so that
        // screen does not stay behind the recorder.
        fun openRecordSound(context: Context, info: WrapperPublishPickInfo?) {
            if (info == null) {
                return
            }
            (context as? FragmentActivity)?.apply {
                PermissionModel(this).requestPermissions(*PermissionModel.audioPermissions) {
                    granted {
                        Intent(context, RecordSoundActivity::class.java).apply {
                            putExtra(BaseActivity.extraDataKey, info)
                            RouteNavigator.startIntent(context, this)
                            if (context is RouteLoadingActivity) {
                                context.finish()
                            }
                        }
                    }
                    denied {
                        ToastUtils.showMessage("需要录音权限")
                        if (context is RouteLoadingActivity) {
                            context.finish()
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs after a take that is long enough. The button shows the play icon at once, then the PCM
     * is converted to WAV and mixed with audioPath off the main thread. Success is judged by
     * whether a file exists at the cache path, not by the mix result. On success the publish
     * button is enabled, reset is shown, and the recorded duration is replaced by the one read
     * from that file, which uploadRecording checks later.
     */
    private fun composeAudio() {
        findViewById<WeightImageView>(R.id.iv_record_red)?.setImageResource(R.drawable.icon_play)
        findViewById<TextView>(R.id.tv_tip)?.text = "点击播放预览"
        LoadingDialogManager.showCancelableLoading(this)
        val subscribe = Observable.just("").observeOn(Schedulers.io())
            .map {
                recordWrapper.convertPcmToWav()
                val mixB = AudioUtil.mixAudio(recordWrapper.getFilePath(), audioPath)
                mixB
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ b ->
                LoadingDialogManager.dismissIfHasView(this@RecordSoundActivity)
                if (FileUtils.isFile(recordWrapper.getCachePath())) {
                    ActivityLogger.logInfo("RecordSoundActivity", "合成完成")
                    findViewById<WeightFrameLayout>(R.id.fl_fun)?.isEnabled = true
                    findViewById<WeightLinearLayout>(R.id.fl_record_reset).visibility = View.VISIBLE
                    val readInfo = AudioUtil.readAudioInfo(recordWrapper.getCachePath())
                    if (readInfo != null) {
                        recordWrapper.setRecordDuration(readInfo.duration)
                    }
                } else {
                    findViewById<WeightImageView>(R.id.iv_record_red)
                        ?.setImageResource(R.drawable.bg_circle_fill_color_red_alpha_600)
                    findViewById<TextView>(R.id.tv_tip)?.text = "合成失败,点击重新录制"
                    ActivityLogger.logInfo("RecordSoundActivity", "合成失败")
                    // Going back to IDLE makes the next button press start a new session.
                    recordWrapper.setState(RecordState.IDLE)
                }
            }, {
                // On error the loading dialog is closed and the screen goes back to idle, as when
                // the mix fails.
                LoadingDialogManager.dismissIfHasView(this@RecordSoundActivity)
                findViewById<WeightImageView>(R.id.iv_record_red)
                    ?.setImageResource(R.drawable.bg_circle_fill_color_red_alpha_600)
                findViewById<TextView>(R.id.tv_tip)?.text = "合成失败,点击重新录制"
                ActivityLogger.logInfo("RecordSoundActivity", "合成失败")
                recordWrapper.setState(RecordState.IDLE)
            })
        disposableBag?.add(subscribe)
    }

    /**
     * Returns the screen to its starting state. It deletes any earlier mixed file, so a publish
     * click then finds no file, fills in the activity texts, disables publish, hides reset and
     * resets both the recorder and the player. It is called on first show and from the reset
     * button.
     */
    private fun resetViews() {
        FileUtils.deleteFile(recordWrapper.getCachePath())
        findViewById<TextView>(R.id.tv_activity_title)?.text = activityWithPicks?.getTitleName()
        findViewById<TextView>(R.id.tv_music_title)?.text = activityWithPicks?.activityInfo?.getAuthAndSongName()
        findViewById<TextView>(R.id.tv_sub_title)?.text = activityWithPicks?.getSubTitle()
        findViewById<TextView>(R.id.tv_lyrics)?.text = activityWithPicks?.activityInfo?.contentDesc
        // Lets long lyrics scroll inside the text view.
        findViewById<TextView>(R.id.tv_lyrics)?.movementMethod = ScrollingMovementMethod.getInstance()
        findViewById<WeightFrameLayout>(R.id.fl_fun)?.isEnabled = false
        findViewById<WeightLinearLayout>(R.id.fl_record_reset).visibility = View.GONE
        recordWrapper.reset()
        playWrapper.release()
        findViewById<WeightImageView>(R.id.iv_record_red)?.setImageResource(R.drawable.bg_circle_fill_color_red_alpha_600)
        findViewById<TextView>(R.id.tv_tip)?.text = "点击重新录制"

        findViewById<WeightLinearLayout>(R.id.fl_record_reset).visibility = View.GONE
    }

    override fun onRecordStart() {}

    override fun onRecordFinish() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (activityWithPicks == null) {
            finish()
        }
    }

    /**
     * The publish button only goes on when the mixed file exists at the cache path.
     */
    override fun onFunClickListener(v: View) {
        super.onFunClickListener(v)
        if (FileUtils.isFile(recordWrapper.getCachePath())) {
            uploadRecording()
        } else {
            ToastUtils.showMessage("录音文件不存在")
        }
    }

    /**
     * Refuses a file whose readable duration is missing or not positive. For example, a null
     * readInfo gives 0, which fails the check, and the reset button is then clicked in code to
     * clear the screen. Otherwise the mixed file is uploaded first, and the returned content_url
     * and the same duration publish the pick under the activity id, or under 0 when the id is
     * missing.
     */
    private fun uploadRecording() {
        val readInfo = AudioUtil.readAudioInfo(recordWrapper.getCachePath())
        if (readInfo?.duration ?: 0L <= 0) {
            ToastUtils.showMessage("音频文件错误,请重试")
            findViewById<WeightLinearLayout>(R.id.fl_record_reset)?.performClick()
            return
        }
        LoadingDialogManager.showLoading(activity, false)
        disposableBag?.add(UploadModel.uploadImage(recordWrapper.getCachePath(), 10, 2).flatMap {
            PickRepository
                .publishPick(
                    activityWithPicks?.getActivityId() ?: 0L,
                    1,
                    10,
                    it.content_url.orEmpty(),
                    readInfo?.duration ?: 0L
                )
        }.subscribe({
            // On success the result is posted on EventHub together with activityWithPicks, and the
            // app then returns to MainActivity.
            EventTracker.trackPostPick(publishInfo, true)
            ActivityLogger.logInfo("uploadResponse", it.toString())
            LoadingDialogManager.dismissIfHasView(activity)
            EventHub.post(PickPublishResult(activityWithPicks, it))
            val intent = MainActivity.createIntent(activity)
            MainActivity.startIntentWithAnimation(activity, intent)
        }, {
            EventTracker.trackPostPick(publishInfo, false)
            ErrorHandler.handleError(it)
            LoadingDialogManager.dismissIfHasView(this@RecordSoundActivity)
        }))
    }

    /**
     * Preview playback is stopped whenever the screen is paused.
     */
    override fun onPause() {
        super.onPause()
        if (playWrapper.isPlaying) {
            stopPlayback()
        }
    }

    override fun initPreData() {
        super.initPreData()
        publishInfo = intent.getParcelableExtra(extraDataKey)
        activityWithPicks = publishInfo?.activityWithPicks
    }

    /**
     * Clears the music directory before each attempt, so a retry starts from an empty download
     * target. With no media URL, recording works without backing music. Otherwise the content
     * stays behind a loading state until the download finishes, and the error state lets onRetry
     * call this again.
     */
    override fun initData() {
        FileUtils.deleteDirectory(StoragePaths.musicDir)
        if (TextUtils.isEmpty(activityWithPicks?.activityInfo?.mediaResourceUrl)) {
            audioPath = ""
            loadingEmptyLayoutUI2.showContent()
        } else {
            audioPath = StoragePaths.downloadMusicPath
            loadingEmptyLayoutUI2.showLoading()
            disposableBag?.add(UploadModel.downloadFile(
                activityWithPicks?.activityInfo?.mediaResourceUrl.orEmpty(),
                audioPath
            ).subscribe(
                {
                    ToastUtils.showMessage("下载完成")
                    loadingEmptyLayoutUI2.showContent()
                },
                {
                    loadingEmptyLayoutUI2.showError()
                }
            ))
        }
    }

    override fun initListener() {
        super.initListener()
        var listener = object : PlayerEventListener() {
            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                super.onPlayerStateChanged(playWhenReady, playbackState)
                // A playback state of 4 ends the preview and puts the play icon back on the
                // button.
                if (playbackState == 4) {
                    stopPlayback()
                }
            }
        }
        playWrapper.setEventListener(listener)
        recordWrapper.setRecordListener(this)
        // Every 100 ms the time label is refreshed on the main thread. The cases are checked in
        // order: recording time, play position, recorded length, and otherwise a zero label.
        // Milliseconds are shown as seconds with two decimals, so 1500 becomes 1.50. Reaching
        // getMaxDuration while recording stops the recording automatically.
        disposableBag?.add(
            Observable.interval(100, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    if (recordWrapper.getState() == RecordState.RECORDING) {
                        findViewById<TextView>(R.id.tv_record_time).text =
                            String.format("%.2f", recordWrapper.getElapsedTime() / 1000f)
                        if (recordWrapper.getElapsedTime() >= recordWrapper.getMaxDuration()) {
                            stopRecording()
                        }
                    } else if (playWrapper.isPlaying) {
                        ActivityLogger.logInfo("当前播放时间", playWrapper.getPosition().toString())
                        findViewById<TextView>(R.id.tv_record_time).text =
                            String.format("%.2f", playWrapper.getPosition() / 1000f)
                    } else if (recordWrapper.getState() == RecordState.RECORD_FINISH) {
                        findViewById<TextView>(R.id.tv_record_time).text =
                            String.format("%.2f", recordWrapper.getRecordDuration() / 1000f)
                    } else {
                        findViewById<TextView>(R.id.tv_record_time).text = "00:00"
                    }

                })
    }

    /**
     * Attaches the loading view to data_view, finishes when the intent brought no data, then draws
     * the starting state.
     */
    override fun initViews() {
        addLoadingView(findViewById(R.id.data_view))
        // Closes the screen when the intent lacks its data.
        if (publishInfo == null) {
            finish()
        }
        if (activityWithPicks == null) {
            finish()
        }
        resetViews()
        findViewById<WeightLinearLayout>(R.id.fl_record_reset)?.setOnClickListener {
            resetViews()
        }
        // One button driven by the recorder state. Outside RECORD_FINISH, any running preview is
        // released before the state is acted on.
        findViewById<WeightFrameLayout>(R.id.fl_record_button)?.setOnClickListener {
            if (recordWrapper.getState() != RecordState.RECORD_FINISH) {
                if (playWrapper.isPlaying) {
                    playWrapper.release()
                }
            }
            when (recordWrapper.getState()) {
                RecordState.IDLE -> {
                    findViewById<WeightLinearLayout>(R.id.fl_record_reset).visibility = View.GONE
                    // Starts a new take against the backing track path. An empty audioPath is
                    // passed on as it is.
                    recordWrapper.startSession(audioPath)
                    findViewById<WeightImageView>(R.id.iv_record_red)
                        ?.setImageResource(R.drawable.bg_circle_fill_color_red_alpha_600_animated)
                    findViewById<TextView>(R.id.tv_tip)?.text = "点击停止"
                }

                RecordState.RECORDING -> {
                    stopRecording()
                }

                // Once a take is finished, the same button toggles preview of the mixed file.
                RecordState.RECORD_FINISH -> {
                    if (playWrapper.isPlaying) {
                        stopPlayback()
                    } else {
                        playWrapper.play(recordWrapper.getCachePath())
                        findViewById<WeightImageView>(R.id.iv_record_red)?.setImageResource(R.drawable.icon_pause)
                        findViewById<TextView>(R.id.tv_tip)?.text = "点击停止播放"
                    }
                }

                else -> {
                }
            }
        }
    }

    /**
     * Tries the backing track download again after the error state.
     */
    override fun onRetry() {
        super.onRetry()
        initData()
    }

    /**
     * Stops preview by releasing the player, so the next play starts again from the cache file.
     */
    private fun stopPlayback() {
        playWrapper.release()
        findViewById<WeightImageView>(R.id.iv_record_red)?.setImageResource(R.drawable.icon_play)
        findViewById<TextView>(R.id.tv_tip)?.text = "点击播放预览"
    }

    /**
     * Stops the recorder and keeps the take only if it reached getMinDuration. A shorter take is
     * discarded and the screen returns to idle without mixing.
     */
    private fun stopRecording() {
        recordWrapper.stopAudioRecord()
        if (recordWrapper.getRecordDuration() < recordWrapper.getMinDuration()) {
            findViewById<WeightImageView>(R.id.iv_record_red)
                ?.setImageResource(R.drawable.bg_circle_fill_color_red_alpha_600)
            findViewById<TextView>(R.id.tv_tip)?.text = "点击重新录制"
            recordWrapper.reset()
            findViewById<TextView>(R.id.tv_record_time).text = "00:00"
            findViewById<WeightLinearLayout>(R.id.fl_record_reset).visibility = View.GONE
        } else {
            composeAudio()
        }
    }

}
