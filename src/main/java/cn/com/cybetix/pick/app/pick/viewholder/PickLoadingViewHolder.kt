/*
 * Displays a loading or retry overlay for one pick inside a ViewStub that is inflated the first
 * time the overlay is needed. bind records the pick, its wrapper and position, then chooses
 * visibility from the pick's error code or the wrapper's load state. The retry click handler reads
 * those same fields later, so it always works on the most recent bind.
 */
package cn.com.cybetix.pick.app.pick.viewholder

import android.view.View
import android.view.ViewStub
import app.pick.click.PickCallback
import app.pick.activity.LoadState
import app.pick.model.Tracker
import app.util2.ScreenUtils
import cn.com.cybetix.pick.R
import cn.com.cybetix.pick.app.pick.actdetail.PickActDetailActivity
import cn.com.cybetix.pick.app.pick.actdetail.PickActDetailMusicViewHolder
import cn.com.cybetix.pick.app.pick.actdetail.PickActDetailPhotoViewHolder
import cn.com.cybetix.pick.app.pick.entity.PickInfo
import cn.com.cybetix.pick.app.pick.entity.WrapperPickInfo
import cn.com.cybetix.pick.base.viewholder.BaseViewHolder
import cn.com.cybetix.pick.widget.WeightFrameLayout
import java.lang.ref.WeakReference

class PickLoadingViewHolder(itemView: View, pageTracker: Tracker?, internal val listener5: PickCallback?, internal val holderRef: WeakReference<BaseViewHolder>?) : BaseViewHolder(itemView, pageTracker) {
    internal var wrapperPickInfo: WrapperPickInfo? = null
    internal var pickInfo: PickInfo? = null
    var pickPosition: Int = 0
    private var stubView: ViewStub? = null
    private var loadingLayout: WeightFrameLayout? = null
    private var loadingView: View? = null
    private var retryView: View? = null

    init {
        stubView = itemView.findViewById(R.id.vs_loading)
    }

    // Shows the loading or retry overlay depending on the pick's loading error state
    fun bind(position: Int, wrapper: WrapperPickInfo?, pick: PickInfo?) {
        wrapperPickInfo = wrapper
        pickInfo = pick
        this.pickPosition = position
        // A null pick also takes this branch; its error then defaults to PICK_NO_ERROR, so the
        // overlay shows with both the retry and loading views hidden.
        if (pick == null || pick.isLoadingError != PICK_NO_ERROR) {
            val error = pick?.isLoadingError ?: PICK_NO_ERROR
            // The loadingLayout null check keeps the stub from being inflated a second time, since
            // a ViewStub can only be inflated once.
            if (stubView != null && !stubView!!.isInLayout && loadingLayout == null) {
                stubView?.inflate()
                inflateLoadingViews()
            }
            loadingLayout?.visibility = View.VISIBLE
            // Only code 1 shows retry and only code -1 shows the spinner; for example, code 1
            // gives retry VISIBLE and loading GONE.
            retryView?.visibility = if (error == PICK_ERROR_TOO_MUCK_REQUEST) View.VISIBLE else View.GONE
            loadingView?.visibility = if (error == PICK_ERROR_LOADING) View.VISIBLE else View.GONE
            return
        }
        if (wrapper != null && wrapper.pickStatus === LoadState.LOADING) {
            // While the wrapper is loading, the spinner appears only on picks other than the one
            // being clicked, and only when the holder sits in PickActDetailActivity.
            if (wrapper.currentClickId == null || wrapper.currentClickId != pick.pickId) {
                if (itemContext is PickActDetailActivity) {
                    if (stubView != null && !stubView!!.isInLayout && loadingLayout == null) {
                        stubView?.inflate()
                        inflateLoadingViews()
                    }
                    loadingLayout?.visibility = View.VISIBLE
                    loadingView?.visibility = View.VISIBLE
                    retryView?.visibility = View.GONE
                    return
                }
            }
        }
        // Every other case hides the overlay; if the stub was never inflated, loadingLayout is
        // null and nothing happens.
        loadingLayout?.visibility = View.GONE
    }

    /**
     * Must run after the stub is inflated, because these views are looked up in itemView once the
     * inflated layout is attached.
     */
    private fun inflateLoadingViews() {
        loadingView = itemView.findViewById(R.id.vs_loading_image)
        retryView = itemView.findViewById(R.id.vs_retry_text)

        loadingLayout = itemView.findViewById(R.id.wfl_loading_root)
        setRetryClickListener()

        var obj: Any? = null
        if (holderRef != null) {
            obj = holderRef!!.get()
        }

        // The overlay gets 12dp rounded corners only when the referenced owner holder is a detail
        // music or photo holder; a cleared or absent reference skips this.
        if (obj is PickActDetailMusicViewHolder || obj is PickActDetailPhotoViewHolder) {
            loadingLayout?.setCornerRadius(ScreenUtils.dpToPx(12f))
        }
    }

    private fun setRetryClickListener() {
        // Without listener5 a click does nothing; otherwise the pick is marked as loading and the
        // spinner replaces retry before the callback fires, so a later rebind shows the spinner.
        retryView?.setOnClickListener { v ->
            if (listener5 != null) {
                pickInfo?.isLoadingError = PickLoadingViewHolder.PICK_ERROR_LOADING
                retryView?.visibility = View.GONE
                loadingView?.visibility = View.VISIBLE
                listener5.onPickClicked(pickPosition, pickInfo, wrapperPickInfo, WeakReference(this))
            }
        }
    }

    companion object {
        val PICK_NO_ERROR = 0
        val PICK_ERROR_TOO_MUCK_REQUEST = 1
        val PICK_ERROR_LOADING = -1
    }

}
