/*
 * Records microphone audio as raw 16-bit PCM to a temporary file, optionally while a backing track
 * plays, and can later pass that PCM to WavWriter. startSession calls prepareRecorder, which
 * chooses mono or stereo from the track's channel count, builds an AudioRecord and clears old PCM.
 * Recording then starts at once, or only after the player reports ready when the track file
 * exists. startRecording runs a read loop on an RxJava IO thread that writes buffers while state
 * is RECORDING. stopAudioRecord changes the state to end that loop, stores the duration, releases
 * the player and frees the recorder under the same lock the loop takes.
 */
package cn.com.cybetix.pick.app.sound.record

import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import cn.com.cybetix.pick.app.sound.paly.PlaySoundWrapper
import cn.com.cybetix.pick.base.BaseActivity
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Player
import app.recorder.RecordCallback
import app.recorder.RecordState
import app.media.audio.AudioUtil
import app.media.audio.WavWriter
import app.util2.ActivityLogger
import app.emoji.io.FileUtils
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import app.story.edit.StoragePaths
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class RecordSoundWrapper(activity: BaseActivity) : LifecycleObserver {
    private var audioRecord: AudioRecord? = null

    /**
     * Nothing in this class checks elapsed time against these limits; they are only exposed
     * through getters.
     */
    private val maxDuration = 30 * 1000 //录音最大时间间隔---单位毫秒
    private val minDuration = 3 * 1000 //录音最小时间间隔---单位毫秒

    private val filePath: String = StoragePaths.soundTempMp3Path

    /**
     * At 16-bit mono this rate gives 88200 bytes per second, so 30 seconds is about 2.6 MB of PCM.
     */
    private val sampleRate = 44100
    private var channelConfig = AudioFormat.CHANNEL_IN_MONO //单声道录制
    private val audioFormat = AudioFormat.ENCODING_PCM_16BIT //音频格式

    /**
     * Computed in init for mono; prepareRecorder recomputes it only when it switches to stereo.
     */
    private var bufferSize = 0

    private val cachePath: String = StoragePaths.mixedSoundPath

    private var recordListener: RecordCallback? = null
    /**
     * A value of 0 means recording has not started; startRecording sets it, and prepareRecorder
     * and reset clear it.
     */
    private var startTime: Long = 0
    private var recordDuration: Long = 0

    /**
     * RECORDING is also the IO loop's condition, so moving away from it ends the PCM writer.
     */
    private var state: RecordState = RecordState.IDLE
    private var disposable: Disposable? = null
    private var playSoundWrapper: PlaySoundWrapper? = null

    init {
        playSoundWrapper = PlaySoundWrapper(activity)

        activity.lifecycle.addObserver(this)

        playSoundWrapper?.setEventListener(object : Player.EventListener {
            override fun onPlayerError(error: ExoPlaybackException) {

                // On a playback error, recording still starts without the track if the session is
                // RECORDING and the recorder is not yet running.
                if (audioRecord != null && state == RecordState.RECORDING && audioRecord?.recordingState != AudioRecord.RECORDSTATE_RECORDING) {
                    startRecording(audioRecord!!)
                }

            }

            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {

                // READY can be reported again, for example after buffering; the recordingState
                // check stops a second startRecording on the same recorder.
                if (Player.STATE_READY == playbackState) {
                    if (audioRecord != null && audioRecord?.recordingState != AudioRecord.RECORDSTATE_RECORDING) {
                        startRecording(audioRecord!!)
                    }
                }
            }
        })

        this.bufferSize = AudioRecord.getMinBufferSize(
            sampleRate,
            channelConfig,
            audioFormat
        )
    }


    fun getMaxDuration(): Int {
        return maxDuration
    }

    fun getMinDuration(): Int {
        return minDuration
    }

    fun getBufferSize(): Int {
        return bufferSize
    }

    fun getCachePath(): String {
        return cachePath
    }

    fun getFilePath(): String {
        return filePath
    }

    fun getState(): RecordState {
        return state
    }

    fun getElapsedTime(): Long {
        // startTime stays set after stop until reset or prepareRecorder runs, so the isRecording
        // check makes this return 0 once finished; recordDuration holds the final length then.
        return if (startTime > 0 && isRecording) {
            System.currentTimeMillis() - startTime
        } else {
            0
        }
    }

    fun getRecordDuration(): Long {
        return recordDuration
    }


    val isRecording: Boolean
        get() = state == RecordState.RECORDING

    /**
     * Stops any active recorder, returns to IDLE and deletes the file at filePath; the temporary
     * PCM file is left in place.
     */
    fun reset() {
        stopAudioRecord()

        state = RecordState.IDLE

        val fos = File(filePath)
        if (fos.exists()) {
            fos.delete()
        }

        startTime = 0

        recordDuration = 0
    }

    fun stopAudioRecord() {
        if (null != audioRecord) {
            // The state changes before the lock is taken, so the IO loop exits after its current
            // read instead of starting another.
            state = RecordState.RECORD_FINISH

            // For example, a start at 1000 and a stop at 31000 give 30000 ms; the result is 0 if
            // recording never started because the player never became ready.
            recordDuration = if (startTime > 0) (System.currentTimeMillis() - startTime) else 0

            // Also stops the backing track together with the recording.
            playSoundWrapper?.release()

            disposable?.dispose()

            // Waits for a read in progress on the IO thread, so the recorder is never released
            // under it and every buffer read is in the PCM file.
            synchronized(this) {
                audioRecord?.run {
                    stop()
                    release()
                    recordListener?.onRecordFinish()
                    audioRecord = null
                }
            }

            audioRecord = null
        }
    }

    fun convertPcmToWav() {

        // The channel count follows channelConfig as set by prepareRecorder: mono gives 1 and
        // stereo gives 2. The 16 bits match ENCODING_PCM_16BIT.
        val channel = if (channelConfig == AudioFormat.CHANNEL_IN_MONO) 1 else 2

        WavWriter.write(
            StoragePaths.soundTempPcmPath,
            filePath,
            sampleRate,
            channel,
            16
        )
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        stopAudioRecord()
        // stopAudioRecord releases the player only while a recorder exists, so it is released here
        // as well; release tolerates a second call.
        playSoundWrapper?.release()
        playSoundWrapper = null
    }

    fun startSession(s: String?) {
        val player = playSoundWrapper

        prepareRecorder(s)

        audioRecord?.let { audioRecord ->
            if (s != null && File(s).exists()) {
                // 录音在播放器就绪后开始
                player?.play(s)
            } else {
                // With no playable track, the player is released and recording starts immediately.
                player?.release()
                state = RecordState.RECORDING
                startRecording(audioRecord)
            }

            try {
                // With a track, this is set before the player is ready, which the onPlayerError
                // handler needs in order to start recording without the track.
                state = RecordState.RECORDING

                recordListener?.onRecordStart()

            } catch (e: IOException) {
                ActivityLogger.logException(e)
            }

        }
    }

    fun setRecordDuration(recordDuration: Long) {
        this.recordDuration = recordDuration
    }

    fun setState(state: RecordState) {
        this.state = state
    }

    fun prepareRecorder(s: String?) {
        // Ends any writer left over from a previous session before the recorder is replaced.
        disposable?.dispose()

        val audioInfo = AudioUtil.getAudioInfo(s)
        // For example, a 2-channel track switches to stereo with its own minimum buffer; a missing
        // or mono track keeps the current config.
        if ((audioInfo?.channelCount ?: 0) > 1) {
            channelConfig = AudioFormat.CHANNEL_IN_STEREO
            bufferSize = AudioRecord.getMinBufferSize(
                sampleRate,
                channelConfig,
                audioFormat
            )
        }
        audioRecord = AudioRecord(
            MediaRecorder.AudioSource.MIC,
            sampleRate,
            channelConfig,
            audioFormat,
            bufferSize
        )


        val pcmFile = File(StoragePaths.soundTempPcmPath)
        // Clears PCM from an earlier session and makes sure the directory exists, so the writer
        // can open the file.
        FileUtils.deleteRecursively(pcmFile)
        if (!pcmFile.parentFile.exists()) pcmFile.parentFile.mkdirs()


        this.recordDuration = 0
        this.startTime = 0
    }

    fun startRecording(audioRecord: AudioRecord) {

        audioRecord.startRecording()

        // Taken right after the recorder starts; it drives getElapsedTime and the final duration.
        startTime = System.currentTimeMillis()

        // One buffer of bufferSize bytes is reused for every read in the loop.
        val buffer = ByteArray(bufferSize)
        var cancelled = false

        disposable = Observable.just(StoragePaths.soundTempPcmPath)
            .doOnDispose {
                cancelled = true
                ActivityLogger.logError("取消", "取消")
            }
            .subscribeOn(Schedulers.io())
            .map {
                // Opened without append, so each startRecording call overwrites the PCM file from
                // the start.
                val outputStream =
                    FileOutputStream(File(StoragePaths.soundTempPcmPath))

                // 录音状态下持续把 PCM 数据写入临时文件
                while (state == RecordState.RECORDING) synchronized(this) {

                    val readLength = this.audioRecord?.read(buffer, 0, bufferSize)
                    // read returns 0 or a negative error code on failure; only positive byte
                    // counts are written.
                    if (readLength != null && readLength > 0) {
                        try {
                            outputStream.write(buffer, 0, readLength)
                            ActivityLogger.logError("写入数据", "写入数据")
                        } catch (e: IOException) {
                            e.printStackTrace()
                        }
                    }
                }

                // Reached once the state leaves RECORDING, which closes the file after the last
                // buffer.
                try {

                    Log.i("结束录音", "run: close file output stream !")
                    outputStream.flush()
                    outputStream.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
            .subscribe({}, {})
    }

    fun setRecordListener(onRecordListener: RecordCallback) {
        recordListener = onRecordListener
    }
}
