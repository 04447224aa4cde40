/*
 * Handles taps on the two picks of an activity card, talks to PickRepository and reports state
 * changes through the optional callback, mostly via onWrapperBound. A tap goes from
 * onPickViewClicked to handlePickClick, which either returns early (toast, hidden share layout,
 * share dialog) or sends selectOrChangePick while a timer and the click animation run. The
 * response writes the returned pick into the opposite slot of the shared pickList and marks the
 * tapped one as picked. While a request or dialog is pending the view holder is kept
 * non-recyclable, and each completion path makes it recyclable again.
 */
package app.pick.click

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import app.net.ApiException
import app.net.ErrorHandler
import app.pick.activity.LoadState
import app.pick.activity.ShareGuideType
import app.pick.list.data.PickRepository
import app.pick.model.EventTracker
import app.pick.share.PickAdapterUpdater
import app.pick.share.PickDialogs
import app.share.ShareCallback
import app.ui.loading.LoadingDialogManager
import app.util2.ActivityLogger
import app.util2.ToastUtils
import app.util2.WindowUtils
import cn.com.cybetix.pick.R
import cn.com.cybetix.pick.app.pick.BasePickOutViewHolder
import cn.com.cybetix.pick.app.pick.entity.ActivityInfoWithPicks
import cn.com.cybetix.pick.app.pick.entity.PickDialogInfo
import cn.com.cybetix.pick.app.pick.entity.PickExtraInfo
import cn.com.cybetix.pick.app.pick.entity.PickInfo
import cn.com.cybetix.pick.app.pick.entity.WrapperPickInfo
import cn.com.cybetix.pick.app.pick.viewholder.BasePickViewHolder
import cn.com.cybetix.pick.base.entity.BaseResponse
import cn.com.cybetix.pick.base.viewholder.BaseViewHolder
import cn.com.cybetix.pick.utils.AppUtils
import event.hub.EventHub
import com.bumptech.glide.Glide
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit

/**
 * Every Rx subscription is added to the given disposables, so clearing that container cancels
 * pending work; with a null container nothing is tracked.
 */
class PickClickHandler(
    private val disposables: CompositeDisposable?,
    var callback: PickCallback?
) : PickCallback {

    companion object {
        /**
         * Minimum wait in milliseconds: the loading timer fires after this plus 100 ms, and errors
         * only set isLoadingError once this much time has passed.
         */
        private var delayMillis: Long = 1000L

        fun getDelay(): Long = delayMillis
    }

    /**
     * Both overrides delegate to the PickCallback defaults; results reach the UI through the
     * callback property, not through these.
     */
    override fun onWrapperBound(
        adapterPosition: Int,
        wrapperPickInfo: WrapperPickInfo?,
        holderRef: WeakReference<BaseViewHolder>
    ) = super.onWrapperBound(adapterPosition, wrapperPickInfo, holderRef)

    override fun onReset() = super.onReset()

    override fun onPickViewClicked(
        index: Int,
        pickInfo: PickInfo?,
        wrapperPickInfo: WrapperPickInfo?,
        holderRef: WeakReference<BaseViewHolder>,
        imageRef: WeakReference<View>?
    ) {
        // Index 1 - index is the other slot: tapping slot 0 checks slot 1 and the reverse; a
        // missing list or slot counts as not deleted.
        val otherDeleted = wrapperPickInfo?.activityInfoWithPicks?.pickList
            ?.getOrNull(1 - index)
            ?.isDeleted == true
        handlePickClick(holderRef, wrapperPickInfo, index, pickInfo, otherDeleted, imageRef)
    }

    override fun onPickClicked(
        index: Int,
        pickInfo: PickInfo?,
        wrapperPickInfo: WrapperPickInfo?,
        holderRef: WeakReference<BaseViewHolder>
    ) {
        // Reloads the activity and copies the matching pick into the tapped slot; the selection
        // compares pickId with slot 0 and otherwise falls back to slot 1.
        val refreshRef: Disposable = PickRepository
            .getActivityDetail(wrapperPickInfo?.activityIdOf() ?: 0L)
            .subscribe(
                Consumer<ActivityInfoWithPicks> { activity ->
                    activity?.pickList?.let { list ->
                        val selected = if (pickInfo?.pickId == list.getOrNull(0)?.pickId) {
                            list.getOrNull(0)
                        } else {
                            list.getOrNull(1)
                        }
                        // The write happens only when the local list already has an element at
                        // index, so a shorter list is left unchanged.
                        if (selected != null && wrapperPickInfo?.activityInfoWithPicks?.pickList?.size ?: 0 > index) {
                            wrapperPickInfo?.activityInfoWithPicks?.pickList?.set(index, selected)
                        }
                    }
                    // Rebind with -1 is used here and in the other refresh paths, in contrast to
                    // the 0 or 1 slot index passed after a successful pick.
                    callback?.onWrapperBound(-1, wrapperPickInfo, holderRef)
                },
                Consumer<Throwable> {
                    // On failure the tapped pick is flagged with isLoadingError = 1 before the
                    // rebind.
                    pickInfo?.isLoadingError = 1
                    callback?.onWrapperBound(-1, wrapperPickInfo, holderRef)
                }
            )
        disposables?.add(refreshRef)
    }

    override fun onActivityLoaded(activityInfoWithPicks: ActivityInfoWithPicks?) {
        // Only activities with a positive group activity id fetch their sub activity; any other
        // input does nothing.
        if (activityInfoWithPicks != null && activityInfoWithPicks.getGroupActivityId() > 0) {
            val refreshRef: Disposable = PickRepository
                .getSubActivity(
                    activityInfoWithPicks.getGroupActivityId(),
                    activityInfoWithPicks.getActivityId()
                )
                .subscribe(
                    Consumer<ActivityInfoWithPicks> { tmp ->
                        activityInfoWithPicks.activityInfo = tmp.activityInfo
                        // The fields are copied into the existing object, so holders that
                        // reference it see the new data without being handed a new instance.
                        activityInfoWithPicks.pickList = tmp.pickList
                        // The reset is triggered, and loading dialogs dismissed, only after both
                        // fields are in place; failures go to PickErrorLogger instead.
                        callback?.onReset()
                        LoadingDialogManager.dismissAll()
                    },
                    PickErrorLogger
                )
            disposables?.add(refreshRef)
        }
    }

    private fun handlePickClick(
        holderRef: WeakReference<BaseViewHolder>,
        wrapperPickInfo: WrapperPickInfo?,
        currentIndex: Int,
        pickInfo: PickInfo?,
        oldResultDeleted: Boolean,
        pickImageRef: WeakReference<View>?
    ) {
        // The holder is locked against recycling here; each return path below and each async
        // completion sets it recyclable again.
        val holder = holderRef.get()
        if (holder != null) holder.setIsRecyclable(false)
        wrapperPickInfo?.let { wrapper ->
            val oldPickInfo = PickAdapterUpdater.getPickInfo(wrapper, currentIndex)
            // No further pick to switch to: only show the message
            if (pickInfo != null && oldPickInfo == null) {
                wrapperPickInfo.pickStatus = LoadState.IDLE
                val msg = pickInfo.msg
                ToastUtils.showMessage(
                    if (TextUtils.isEmpty(msg)) "你已经选出最牛x的了。登登登！！！" else msg
                )
                if (holder != null) holder.setIsRecyclable(true)
                return
            }
            // If the previous pick is showing its share layout, the tap only hides that layout and
            // rebinds, without sending a request.
            if (pickInfo != null && oldPickInfo != null && oldPickInfo.isShowShareLayout) {
                oldPickInfo.isShowShareLayout = false
                wrapperPickInfo.pickStatus = LoadState.IDLE
                if (holder != null) holder.setIsRecyclable(true)
                callback?.onWrapperBound(-1, wrapperPickInfo, holderRef)
                return
            }
            // Taken before the request so the error path can compare elapsed time with getDelay().
            val requestTime = System.currentTimeMillis()
            oldPickInfo?.reallyPickId
            // A pick that needs the ten-times share dialog stops here and leaves the holder
            // locked; the dialog callbacks unlock it.
            if (pickInfo != null && pickInfo.needShowTenShare) {
                showTenShareDialog(pickInfo, wrapperPickInfo, oldPickInfo, holderRef, currentIndex, pickInfo.alertInfo)
                return
            }
            // Passing the other slot's deleted flag means no animation plays when that pick was
            // deleted.
            startClickAnimation(oldResultDeleted, holderRef, currentIndex, pickImageRef)
            wrapperPickInfo.currentClickId = pickInfo?.reallyPickId
            // Finishes the pick on the main thread once the delay has passed, unless the response came first
            val timer = Observable.just(requestTime)
            // With the default delay this fires after 1100 ms and updates the loading state,
            // unless the flatMap below disposes it because the response came first.
            val timeoutRef: Disposable = timer.delay(delayMillis + 100, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<Long> {
                    val holder2 = holderRef.get()
                    if (holder2 is BasePickOutViewHolder) {
                        holder2.updateLoadingState()
                    } else {
                        callback?.onWrapperBound(-1, wrapperPickInfo, holderRef)
                    }
                })
            // The request switches to the io scheduler for the image preload and back to the main
            // thread before any state is touched.
            val selectOrChangeTask: Disposable = PickRepository
                .selectOrChangePick(pickInfo, oldPickInfo, oldResultDeleted)
                .observeOn(Schedulers.io())
                .flatMap(Function<BaseResponse<PickInfo, PickExtraInfo>, Observable<BaseResponse<PickInfo, PickExtraInfo>>> {
                    timeoutRef.dispose()
                    // Preload the image of the next pick
                    Glide.with(AppUtils.getForegroundContext())
                        .load(it.data?.imageInfo?.url)
                        .preload()
                    Observable.just(it)
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnDispose(Action {
                    // Runs when the subscription is disposed, such as when the disposables are
                    // cleared, so the holder is unlocked and the timer stopped on cancellation
                    // too.
                    ActivityLogger.instance.logError("取消请求", "")
                    val holder3 = holderRef.get()
                    if (holder3 != null) holder3.setIsRecyclable(true)
                    timeoutRef.dispose()
                })
                .subscribe(
                    Consumer<BaseResponse<PickInfo, PickExtraInfo>> { response ->
                        wrapperPickInfo.oldPickInfo = oldPickInfo
                        // Records the click on the continue-pick counter; from a count of 3
                        // onward, every success also calls onGuide if the callback is a
                        // PickAdapterListener.
                        wrapperPickInfo.continuePickBean?.addPickClick(pickInfo)
                        if ((wrapperPickInfo.continuePickBean?.continuePickCount ?: 0) >= 3) {
                            (callback as? PickAdapterListener)?.onGuide(null, wrapperPickInfo)
                        }
                        refreshPickView(holderRef, pickInfo, wrapperPickInfo, true)
                        ActivityLogger.instance.logError("开始点击动画", "开始切换动画")
                        val holder4 = holderRef.get()
                        if (holder4 != null) holder4.setIsRecyclable(true)
                        val alertInfo = response.data?.alertInfo
                        val newPickInfo = response.data
                        response.extraInfo?.let { extraInfo ->
                            wrapperPickInfo.activityInfoWithPicks?.activityInfo?.ranKClickAble = extraInfo.rankClickAble
                        }
                        wrapperPickInfo.pickStatus = LoadState.IDLE
                        // Stays 0 unless a new pick arrives, in which case it becomes the slot
                        // that was replaced.
                        var adapterChangedIndex = 0
                        alertInfo?.toastTypeEnum?.let {
                            when (it) {
                                // For the five-times guide only a flag on the returned pick is
                                // set; the layout appears when the card is rebound.
                                ShareGuideType.SHARE_FIVE_TIME_GUIDE -> {
                                    newPickInfo?.isShowShareLayout = true
                                }
                                ShareGuideType.SHARE_NINE_TIME_TIP -> {
                                    val ctx = AppUtils.getTopContext()
                                    if (ctx is Activity && !TextUtils.isEmpty(alertInfo.title)) {
                                        val contentView2 = WindowUtils.inflateLayout(ctx, R.layout.toast_share)
                                        contentView2?.let { cv ->
                                            cv.findViewById<TextView>(R.id.tv_toast_msg)?.setText(alertInfo.title)
                                        }
                                        LoadingDialogManager.showLoadingWithViewDelayed(ctx, true, contentView2, 1000L)
                                    }
                                }
                                ShareGuideType.SHARE_TEN_TIME_GUIDE -> {
                                    // The ten-times guide locks the holder again and sets LOADING,
                                    // because the share dialog decides how the flow continues.
                                    holderRef.get()?.setIsRecyclable(false)
                                    wrapperPickInfo.pickStatus = LoadState.LOADING
                                    showTenShareDialog(pickInfo, wrapperPickInfo, newPickInfo, holderRef, currentIndex, alertInfo)
                                }
                                else -> {
                                }
                            }
                        }
                        wrapperPickInfo.activityInfoWithPicks?.pickList?.let { pickList ->
                            if (!oldResultDeleted) {
                                // When the other pick was deleted, the tapped pick is not marked
                                // as picked and its count is not raised.
                                pickList.getOrNull(currentIndex)?.isPicked = true
                            }
                            pickList.getOrNull(currentIndex)?.getPickFlatCount()?.let { pickFlatInfo ->
                                if (!oldResultDeleted) {
                                    pickFlatInfo.pickedCount = pickFlatInfo.pickedCount + 1
                                }
                            }
                            newPickInfo?.let {
                                // The new pick replaces the one on the other side
                                if (currentIndex == 0) {
                                    adapterChangedIndex = 1
                                    // Tapping slot 0 replaces slot 1: with a list of two the
                                    // element at index 1 is overwritten, with a shorter list the
                                    // new pick is appended.
                                    if (pickList.size < 2) {
                                        pickList.add(it)
                                    } else {
                                        pickList[1] = it
                                    }
                                } else if (currentIndex == 1) {
                                    adapterChangedIndex = 0
                                    // Tapping slot 1 overwrites slot 0, or appends when the list
                                    // is empty.
                                    if (pickList.size > 0) {
                                        pickList[0] = it
                                    } else {
                                        pickList.add(it)
                                    }
                                }
                                // Without a callback the updated activity is broadcast on EventHub
                                // instead, so other listeners can refresh.
                                if (callback == null) {
                                    wrapperPickInfo.activityInfoWithPicks?.let { activityInfo ->
                                        EventHub.post(activityInfo)
                                    }
                                }
                                // The rebind only happens when the response carries a pick; a
                                // success without data leaves the view as it is apart from the
                                // state changes above.
                                callback?.onWrapperBound(adapterChangedIndex, wrapperPickInfo, holderRef)
                            }
                        }
                    },
                    Consumer<Throwable> { throwable ->
                        refreshPickView(holderRef, pickInfo, wrapperPickInfo, false)
                        timeoutRef.dispose()
                        val holder5 = holderRef.get()
                        if (holder5 != null) holder5.setIsRecyclable(true)
                        wrapperPickInfo.pickStatus = LoadState.IDLE
                        ErrorHandler.handleError(throwable)
                        // The loading-error flag is changed only when the failure arrives at least
                        // getDelay() ms after the tap; for example, an error after 400 ms leaves
                        // it untouched, one after 1500 ms sets it.
                        if (System.currentTimeMillis() - requestTime >= getDelay()) {
                            // API error code 10405 clears the flag on the previous pick; every
                            // other error sets it to 1.
                            if (throwable is ApiException && throwable.code == 10405) {
                                oldPickInfo?.isLoadingError = 0
                            } else {
                                oldPickInfo?.isLoadingError = 1
                            }
                        }
                        callback?.onWrapperBound(-1, wrapperPickInfo, holderRef)
                    }
                )
            disposables?.add(selectOrChangeTask)
        }
    }

    private fun startClickAnimation(
        resultDeleted: Boolean,
        holderRef: WeakReference<BaseViewHolder>,
        currentIndex: Int,
        pickImageRef: WeakReference<View>?
    ) {
        // Nothing is animated when the other pick was deleted, which also covers the retry from a
        // failed share.
        if (!resultDeleted) {
            ActivityLogger.instance.logError("开始点击动画", "开始点击动画")
            val holder = holderRef.get()
            // A holder of BasePickOutViewHolder plays the Lottie of the tapped side's sub-holder;
            // a single BasePickViewHolder plays its own.
            if (holder is BasePickOutViewHolder) {
                if (currentIndex == 0) {
                    holder.primaryPickViewHolder?.playLottie()
                } else {
                    holder.secondaryPickViewHolder?.playLottie()
                }
            } else if (holder is BasePickViewHolder) {
                holder.playLottie()
            }
            // The tapped image scales 1.0 → 0.8 → 1.0 on both axes within 100 ms; a missing or
            // collected view is skipped.
            pickImageRef?.get()?.let { view ->
                AnimatorSet().setDuration(100).apply {
                    playTogether(
                        ObjectAnimator.ofFloat(view, View.SCALE_X, 1.0f, 0.8f, 1.0f),
                        ObjectAnimator.ofFloat(view, View.SCALE_Y, 1.0f, 0.8f, 1.0f)
                    )
                }.start()
            }
        }
    }

    private fun refreshPickView(
        holderRef: WeakReference<BaseViewHolder>,
        pickInfo: PickInfo?,
        wrapperPickInfo: WrapperPickInfo,
        isClicked: Boolean
    ) {
        val holder = holderRef.get()
        // The click is tracked only while the holder is alive, has a listener and a pick is given;
        // isClicked is true on success and false on failure.
        if (holder != null && holder.listener != null && pickInfo != null) {
            EventTracker.trackPickClick(holderRef, pickInfo, wrapperPickInfo, isClicked)
        }
    }

    private fun showTenShareDialog(
        pickInfo: PickInfo?,
        wrapperPickInfo: WrapperPickInfo,
        oldPickInfo: PickInfo?,
        holderRef: WeakReference<BaseViewHolder>,
        currentIndex: Int,
        alertInfo: PickDialogInfo?
    ) {
        // The alert title is used when present; otherwise a default message is built from
        // continuePickCount.
        val title = alertInfo?.title
            ?: "已PICK他 ${pickInfo?.continuePickCount} 次\n分享后可连续PICK"
        // Set so that the next tap on this pick goes straight back to this dialog.
        pickInfo?.needShowTenShare = true
        // The dialog is shown only when the top context is an Activity; otherwise the holder stays
        // locked and the status is not reset here.
        AppUtils.getTopContext()?.takeIf { it is Activity }?.let { ctx ->
            PickDialogs.showShareDialog(pickInfo, wrapperPickInfo, oldPickInfo, ctx as Activity, title, object : ShareCallback {
                override fun onShareSuccess() {
                    wrapperPickInfo.pickStatus = LoadState.IDLE
                    val holder = holderRef.get()
                    if (holder != null) holder.setIsRecyclable(true)
                    callback?.onWrapperBound(-1, wrapperPickInfo, holderRef)
                }

                override fun onShareFailure() {
                    // A failed share reruns the click on the other slot with the previous pick and
                    // oldResultDeleted set to true, so no animation plays.
                    handlePickClick(holderRef, wrapperPickInfo, if (currentIndex == 0) 1 else 0, oldPickInfo, true, null)
                }
            })
        }
    }
}
