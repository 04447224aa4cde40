/*
 * Plays incoming audio message attachments from a list one after another, downloading any
 * attachment whose saved path is not on disk yet and then playing it. The helper follows the
 * activity lifecycle: the sensor and listener are set up on create, the proximity listener is
 * registered on resume and removed on pause, and on destroy playback stops and any download is
 * aborted. play() records requestedMessage and starts the shared AudioPlayer; onPrepared promotes
 * it to playingMessage, and onCompletion moves through messages via playNext. Proximity readings
 * restart the current playback on another audio stream, and seekPosition carries the position
 * across the restart.
 */
package cn.com.cybetix.pick.app.message.model

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.media.AudioManager
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.netease.nimlib.sdk.AbortableFuture
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.media.player.AudioPlayer
import com.netease.nimlib.sdk.media.player.OnPlayListener
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum
import com.netease.nimlib.sdk.msg.model.IMMessage
import java.io.File

/**
 * Plays a queue of audio messages in order and switches the audio stream with the proximity sensor.
 */

class NIMAudioPlayerHelper(private val activity: AppCompatActivity) : LifecycleObserver {

  /**
   * An observer added after the activity is created still receives the missed ON_CREATE, so
   * onCreate runs before onPause or onResume can use sensorEventListener.
   */
  init {
    activity.lifecycle.addObserver(this)
  }

  companion object {
    /**
     * True only for incoming audio messages whose attachment transfer finished and whose status is
     * not read; play uses it to mark a message read once.
     */
    fun isUnreadAudioMessage(message: IMMessage): Boolean {
      return message.msgType == MsgTypeEnum.audio && message.direct == MsgDirectionEnum.In &&
        message.attachStatus == AttachStatusEnum.transferred && message.status != MsgStatusEnum.read
    }
  }

  interface PlaybackListener {
    fun onPlaybackStopped(message: IMMessage)
    fun onPlaybackStarted(message: IMMessage)
  }

  private var audioPlayer: AudioPlayer? = null
  private var downloadFuture: AbortableFuture<Void>? = null
  val messages: ArrayList<IMMessage> by lazy { arrayListOf<IMMessage>() }
  private var streamType = AudioManager.STREAM_VOICE_CALL
  /**
   * Set when start is called; it becomes playingMessage only in onPrepared, so stop and completion
   * callbacks refer to the prepared message.
   */
  private var requestedMessage: IMMessage? = null
  private var playingMessage: IMMessage? = null
  /**
   * Position saved by a stream switch, applied once in onPrepared and then reset to 0.
   */
  private var seekPosition: Long = 0
  private lateinit var sensorEventListener: SensorEventListener
  private var sensorManager: SensorManager? = null
  private var proximitySensor: Sensor? = null
  var playbackListener: PlaybackListener? = null

  @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
  fun onCreate() {
    sensorManager = activity.getSystemService(Context.SENSOR_SERVICE) as? SensorManager
    proximitySensor = sensorManager?.getDefaultSensor(Sensor.TYPE_PROXIMITY)
    sensorEventListener = object : SensorEventListener {
      override fun onSensorChanged(event: SensorEvent?) {
        // A reading of 0 selects the earpiece stream; any other value, such as 5.0, selects
        // STREAM_MUSIC.
        event?.values?.getOrNull(0)?.let {
          if (0.0f == it) {
            restartWithStreamType(AudioManager.STREAM_VOICE_CALL)
          } else {
            restartWithStreamType(AudioManager.STREAM_MUSIC)
          }
        }
      }

      override fun onAccuracyChanged(p0: Sensor?, p1: Int) {
      }
    }
  }

  @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
  fun onDestroy() {
    downloadFuture?.abort()
    audioPlayer?.stop()
    messages.clear()
  }

  @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
  fun onPause() {
    audioPlayer?.stop()
    sensorManager?.unregisterListener(sensorEventListener)
  }

  @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
  fun onResume() {
    // Volume keys adjust the call stream, which matches the default streamType.
    activity.volumeControlStream = AudioManager.STREAM_VOICE_CALL
    proximitySensor?.let {
      sensorManager?.registerListener(sensorEventListener, it, SensorManager.SENSOR_DELAY_NORMAL)
    }
  }

  fun playNext(current: IMMessage) {
    // If current is not in the list, indexOf gives -1 and the first message plays. With [a, b] and
    // current b, index 2 is missing and the queue ends.
    messages.indexOf(current).let { index ->
      messages.getOrNull(index + 1)?.let { play(it) }
    }
  }

  fun stopPlayback() {
    audioPlayer?.stop()
    // Once the list is cleared, a later completion finds no next message.
    messages.clear()
  }

  fun replaceMessages(list: List<IMMessage>) {
    this.messages.clear()
    this.messages.addAll(list)
    this.messages.firstOrNull()?.let {
      play(it)
    }
  }

  fun play(message: IMMessage) {
    // Nulling the field makes the old download's callbacks fail their identity check.
    downloadFuture?.abort()
    downloadFuture = null
    // A path exists only for audio messages with an AudioAttachment; otherwise attachment is null
    // and play does nothing.
    val attachment = (message.takeIf {
      message.msgType == MsgTypeEnum.audio && it.attachment is AudioAttachment
    }?.attachment as? AudioAttachment)?.pathForSave
    val file = attachment?.let { File(it) }?.takeIf { it.exists() }
    if (file != null) {
      // One player is created and reused, and its listener reads the helper's current fields.
      audioPlayer = audioPlayer ?: AudioPlayer(activity.applicationContext).apply {
        setOnPlayListener(object : OnPlayListener {
          override fun onPrepared() {
            playingMessage = requestedMessage
            playingMessage?.let {
              playbackListener?.onPlaybackStarted(it)
            }
            // Resumes from the position saved by restartWithStreamType, then clears it so later
            // plays start at the beginning.
            if (seekPosition > 0) {
              audioPlayer?.seekTo(seekPosition.toInt())
              seekPosition = 0
            }
          }

          override fun onPlaying(p0: Long) {
            requestedMessage?.let { playbackListener?.onPlaybackStarted(it) }
          }

          override fun onInterrupt() {
            playingMessage?.let { playbackListener?.onPlaybackStopped(it) }
          }

          // Reports the stop, then advances to the next message in the list.
          override fun onCompletion() {
            playingMessage?.let {
              playbackListener?.onPlaybackStopped(it)
              playNext(it)
            }
          }

          override fun onError(p0: String?) {
            playingMessage?.let { playbackListener?.onPlaybackStopped(it) }
          }
        })
      }
      audioPlayer?.let {
        requestedMessage = message
        it.setDataSource(file.path)
        it.start(streamType)
      }
      // Marks the message read locally and saves the status through MsgService.
      if (isUnreadAudioMessage(message)) {
        message.status = MsgStatusEnum.read
        NIMClient.getService(MsgService::class.java).updateIMMessageStatus(message)
      }
    }
    // The attachment has a local path but is not on disk yet: download it, then play it
    if (file == null && attachment != null) {
      val future = NIMClient.getService(MsgService::class.java).downloadAttachment(message, false)
      future.setCallback(object : RequestCallback<Void> {
        override fun onSuccess(p0: Void?) {
          // Callbacks from a download that was replaced or aborted are ignored. On success, play
          // runs again and checks the file on disk once more.
          if (downloadFuture === future) {
            play(message)
          }
        }

        override fun onFailed(p0: Int) {
          if (downloadFuture === future) {
            playbackListener?.onPlaybackStopped(message)
          }
        }

        override fun onException(p0: Throwable?) {
          if (downloadFuture === future) {
            playbackListener?.onPlaybackStopped(message)
          }
        }
      })
      downloadFuture = future
    }
  }

  /**
   * Returns playingMessage only while the player reports that it is playing.
   */
  fun getActivePlayingMessage(): IMMessage? = if (audioPlayer?.isPlaying == true) {
    playingMessage
  } else {
    null
  }

  private fun restartWithStreamType(newStreamType: Int) {
    audioPlayer?.let {
      // The new stream is stored even when nothing is playing, so the next start uses it.
      // Restarting saves the position, and onPrepared seeks back to it.
      streamType = newStreamType
      if (it.isPlaying) {
        seekPosition = it.currentPosition
        it.start(streamType)
      }
    }
  }
}
