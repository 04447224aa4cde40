/*
 * Drives a play control for a pick's music through AudioPlayer2, which tracks one current item by
 * uuid. A tap starts playback with this holder as the PlayerCallback, or releases the player if
 * this pick is already current. The callbacks switch the views between loading, paused and idle
 * states. Loading and paused mark the holder non-recyclable, and idle frees it. bindPick rebuilds
 * the state from the player for the newly bound pick.
 */
package cn.com.cybetix.pick.app.pick.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import cn.com.cybetix.pick.R
import cn.com.cybetix.pick.app.pick.entity.PickInfo
import cn.com.cybetix.pick.base.viewholder.BaseViewHolder
import app.player.AudioPlayer2
import app.player.PlayerCallback
import app.pick.model.Tracker

class PickPlayViewHolder(itemView: View, tracker: Tracker?) : BaseViewHolder(itemView, tracker),
    PlayerCallback {

    var pickInfo: PickInfo? = null
        private set
    var playButton = itemView.findViewById<ImageView>(R.id.play_button)
    var stateIcon = itemView.findViewById<ImageView>(R.id.state_icon)
    var loadingView = itemView.findViewById<View>(R.id.m_progress_bar)
    var durationText = itemView.findViewById<TextView>(R.id.info_tv)
    var playContainer = itemView.findViewById<View>(R.id.play_container)

    init {
        playContainer?.setOnClickListener {
            if (AudioPlayer2
                    .isCurrent(pickInfo?.uuid)
            ) {
                AudioPlayer2
                    .release()
            } else {
                // A missing URL is passed as an empty string.
                AudioPlayer2
                    .play(pickInfo?.musicInfo?.playUrl ?: "", pickInfo?.uuid, this@PickPlayViewHolder)
            }
        }
    }

    override fun onPause() {
        playButton?.setImageResource(2131230925)
        playButton?.visibility = View.VISIBLE
        loadingView?.visibility = View.GONE
        stateIcon?.visibility = View.GONE
        stateIcon?.setImageResource(2131624149)
        durationText?.visibility = View.VISIBLE
        setIsRecyclable(false)
    }

    /**
     * Stopping shows the same idle state as completion.
     */
    override fun onStop() {
        onComplete()
    }

    /**
     * In the idle state the duration text is restored from the pick's music info, and the holder
     * may be recycled again.
     */
    override fun onComplete() {
        playButton?.setImageResource(2131624107)
        playButton?.visibility = View.VISIBLE
        loadingView?.visibility = View.GONE
        stateIcon?.visibility = View.GONE
        stateIcon?.setImageResource(2131624146)
        durationText?.visibility = View.VISIBLE
        durationText?.text = pickInfo?.musicInfo?.getDefaultTotalTime()
        setIsRecyclable(true)
    }

    /**
     * The release check uses the old pickInfo, so it must run before the assignment. After that,
     * current and loading shows the loading state, current but not loading shows paused, and
     * anything else shows idle.
     */
    fun bindPick(pickInfo: PickInfo?, isAnimating: Boolean = false) {
        if (isAnimating && AudioPlayer2
                .isCurrent(this.pickInfo?.uuid)
        ) {
            AudioPlayer2
                .release()
        }
        this.pickInfo = pickInfo
        if (AudioPlayer2
                .isCurrent(pickInfo?.uuid)
        ) {
            if (AudioPlayer2
                    .isLoading()
            ) {
                onStart()
            } else {
                onPause()
            }
        } else {
            onComplete()
        }
    }

    override fun onStart() {
        playButton?.setImageResource(2131230925)
        playButton?.visibility = View.INVISIBLE
        loadingView?.visibility = View.VISIBLE
        stateIcon?.visibility = View.GONE
        setIsRecyclable(false)
        durationText?.visibility = View.VISIBLE
        durationText?.text = pickInfo?.musicInfo?.getDefaultTotalTime()
    }

    /**
     * Only the text changes; the other views keep their state.
     */
    override fun onError(msg: String?) {
        durationText?.text = msg
    }

}
