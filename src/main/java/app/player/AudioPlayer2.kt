/*
 * Plays one audio URL at a time through a lazily built ExoPlayer and reports to a single weakly
 * held callback. play() sets the callback and key, prepares the source and marks LOADING. The
 * player listener then marks PLAYING on READY and starts a 100 ms ticker that pushes the remaining
 * time. On IDLE, ENDED or an error it calls release(), which tears everything down, so the next
 * play() builds a fresh player.
 */
package app.player

import android.net.Uri
import app.util2.ActivityLogger
import app.util2.DateFormatCache
import app.util2.ToastUtils
import cn.com.cybetix.pick.utils.AppUtils
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.audio.AudioAttributes
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit

object AudioPlayer2 {
    private var state: PlayerState = PlayerState.IDLE
    private var player: SimpleExoPlayer? = null
    private var playKey: String? = null
    /**
     * Weak, so the player never keeps a screen alive; once it is collected, callbacks are skipped.
     */
    private var listenerRef = WeakReference<PlayerCallback>(null)
    private var progressSubscription: Disposable? = null

    private val audioAttributes: AudioAttributes = AudioAttributes.Builder()
            .setContentType(C.CONTENT_TYPE_MUSIC)
            .setUsage(C.USAGE_MEDIA)
            .build()

    private val playerListener: PlayerEventListener = object : PlayerEventListener() {
        override fun onPlayerError(error: ExoPlaybackException) {
            super.onPlayerError(error)
            if (error != null && error.message != null) {
                ToastUtils.showMessage("播放错误")
            }
            listenerRef.get()?.onStop()
            release()
        }

        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            super.onPlayerStateChanged(playWhenReady, playbackState)
            when (playbackState) {
                Player.STATE_IDLE, Player.STATE_ENDED -> {
                    state = PlayerState.IDLE
                    release()
                }
                Player.STATE_BUFFERING -> return
                // Ticking starts only on READY, so LOADING produces no remaining-time updates.
                Player.STATE_READY -> {
                    state = PlayerState.PLAYING
                    listenerRef.get()?.onPause()
                    startProgressUpdates()
                }
            }
        }

        override fun onTracksChanged(trackGroups: TrackGroupArray, trackSelections: TrackSelectionArray) {
            super.onTracksChanged(trackGroups, trackSelections)
            ActivityLogger.logError("播放进度", getPosition().toString())
        }
    }

    private fun startProgressUpdates() {
        // Disposing the old ticker first stops a repeated READY, such as one after a seek, from
        // running two intervals at once.
        progressSubscription?.dispose()
        progressSubscription = Observable.interval(100L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .map(RemainingTimeFormatter)
                .subscribe(PlayStatusNotifier, PlayErrorIgnorer)
    }

    /**
     * The callback hears onComplete before its reference is cleared. Nulling playKey turns
     * isCurrent() false, and nulling player makes the next play() build a new one.
     */
    fun release() {
        cancelProgressUpdates()
        listenerRef.get()?.onComplete()
        listenerRef.clear()
        playKey = null
        player?.stop(true)
        state = PlayerState.IDLE
        player?.release()
        player = null
    }

    private fun cancelProgressUpdates() {
        progressSubscription?.dispose()
    }

    fun isLoading(): Boolean {
        return this.state == PlayerState.LOADING
    }

    fun isActive(): Boolean {
        return this.state == PlayerState.PLAYING || this.state == PlayerState.LOADING
    }

    fun play(url: String, playKey: String?, playStatusListener: PlayerCallback) {
        // The previous callback, if still alive, is told onComplete before it is replaced.
        listenerRef.get()?.onComplete()
        this.playKey = playKey
        this.listenerRef = WeakReference(playStatusListener)

        // Uses the application context so the singleton holds no Activity; playWhenReady starts
        // playback as soon as READY arrives.
        if (player == null) {
            player = SimpleExoPlayer.Builder(AppUtils.getApplication()).build()
            player?.setAudioAttributes(audioAttributes, true)
            player?.setPlayWhenReady(true)
            player?.addListener(playerListener)
        }

        val uri = Uri.parse(url)
        val mediaSource = buildMediaSource(uri)
        // Both reset flags are true, so a reused player starts the new URL from zero.
        player?.prepare(mediaSource, true, true)
        state = PlayerState.LOADING
        playStatusListener.onStart()
    }

    fun getPosition(): Long = player?.currentPosition ?: 0L

    /**
     * Example: after play(url, "a", cb), isCurrent("a") is true while LOADING or PLAYING, and
     * false once release() nulls playKey.
     */
    fun isCurrent(key: String?): Boolean = isActive() && key != null && key == playKey

    /**
     * Ignores the tick value and returns duration minus position, clamped to [0, duration]. For
     * example, 180000 − 45000 = 135000 ms, which is formatted as mm:ss; a missing player or a
     * negative unset duration gives 0.
     */
    private object RemainingTimeFormatter : Function<Long, String> {
        @Throws(Exception::class)
        override fun apply(seconds: Long): String {
            val contentDuration = player?.contentDuration ?: 0L
            val remaining = Math.max(Math.min(contentDuration, contentDuration - getPosition()), 0L)
            return DateFormatCache.formatTime(remaining, "mm:ss") ?: ""
        }
    }

    /**
     * Swallows ticker errors so RxJava does not send them to its global error handler.
     */
    private object PlayErrorIgnorer : Consumer<Throwable> {
        @Throws(Exception::class)
        override fun accept(t: Throwable?) {
        }
    }

    private object PlayStatusNotifier : Consumer<String> {
        @Throws(Exception::class)
        override fun accept(t: String?) {
            listenerRef.get()?.onError(t)
        }
    }

    /**
     * ProgressiveMediaSource plays a single file rather than an adaptive stream.
     */
    private fun buildMediaSource(uri: Uri): MediaSource {
        val dataSourceFactory = DefaultDataSourceFactory(AppUtils.getApplication(), "user-agent")
        return ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(uri)
    }
}
