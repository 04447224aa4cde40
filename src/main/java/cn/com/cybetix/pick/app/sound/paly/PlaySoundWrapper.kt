/*
 * Plays one audio URI at a time through an ExoPlayer tied to the activity lifecycle. The first
 * call to play builds the player and attaches the stored external listener and an internal
 * end-of-track listener; every play call then prepares a progressive source for the new URI. A
 * tracked state turns PLAYING on each play and goes back to IDLE when the track ends or release
 * runs, and ON_DESTROY calls release. setEventListener swaps the external listener on the live
 * player and keeps it for players built later.
 */
package cn.com.cybetix.pick.app.sound.paly

import android.net.Uri
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import cn.com.cybetix.pick.base.BaseActivity
import cn.com.cybetix.pick.utils.AppUtils
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.audio.AudioAttributes
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import app.player.PlayerEventListener
import app.player.PlayerState

/**
 * 播放音频
 */
class PlaySoundWrapper(activity: BaseActivity) : LifecycleObserver {
    /**
     * Built by play and cleared by release, so it is null between sessions; the next play builds a
     * fresh one.
     */
    private var player: SimpleExoPlayer? = null
    /**
     * Only play sets PLAYING; a finished track or release sets IDLE, while pausing or errors leave
     * it unchanged.
     */
    private var state = PlayerState.IDLE

    /**
     * Passed with true when the player is built, so the player handles audio focus for media
     * playback.
     */
    private val audioAttributes = AudioAttributes.Builder()
        .setContentType(C.CONTENT_TYPE_MUSIC)
        .setUsage(C.USAGE_MEDIA)
        .build()

    /**
     * Kept so a player built after setEventListener still receives it, and so the old listener can
     * be removed when it is replaced.
     */
    private var eventListener: Player.EventListener? = null
    private var playerListener: PlayerEventListener

    init {
        activity.lifecycle.addObserver(this)

        playerListener = object : PlayerEventListener() {
            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                super.onPlayerStateChanged(playWhenReady, playbackState)
                // Returns to IDLE once the media plays to its end, so isPlaying turns false
                // without a release call.
                if (playbackState == Player.STATE_ENDED) {
                    state = PlayerState.IDLE
                }
            }

        }
    }

    val isPlaying: Boolean
        get() = state == PlayerState.PLAYING

    /**
     * The null-safe calls let release run more than once, for example from an owner and again from
     * ON_DESTROY.
     */
    fun release() {
        player?.stop(true)
        state = PlayerState.IDLE
        player?.release()
        player = null
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        release()
    }

    fun play(stringUrl: String) {
        if (player == null) {
            player = SimpleExoPlayer.Builder(AppUtils.getApplication()).build().apply {
                setAudioAttributes(audioAttributes, true)
            }
            // Playback begins as soon as a source is prepared, so no separate start call is
            // needed.
            player?.playWhenReady = true

            eventListener?.let {
                player?.addListener(it)
            }

            player?.addListener(playerListener)
        }

        val uri = Uri.parse(stringUrl)
        val mMediaSource = buildMediaSource(uri)
        // Both flags reset position and state, so each call restarts on the new URI and replaces
        // whatever was playing.
        player?.prepare(mMediaSource, true, true)

        // Set at once, before the player is ready, so isPlaying is already true while buffering.
        state = PlayerState.PLAYING
    }

    fun setEventListener(playListener: Player.EventListener) {
        eventListener?.let {
            player?.removeListener(it)
        }
        eventListener = playListener
        player?.addListener(playListener)
    }

    /**
     * Returns 0 when no player exists, for example before the first play or after release.
     */
    fun getPosition(): Long {
        return player?.run {
            this.currentPosition
        } ?: 0
    }

    fun buildMediaSource(uri: Uri): MediaSource {

        val dataSourceFactory = DefaultDataSourceFactory(
            AppUtils.getApplication(),
            "user-agent"
        )

        return ProgressiveMediaSource.Factory(dataSourceFactory)
            .createMediaSource(uri)
    }

}
