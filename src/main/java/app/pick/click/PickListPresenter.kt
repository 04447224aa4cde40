/*
 * Sits between the pick list's RecyclerView and a PickClickHandler. Adapter callbacks arrive
 * through PickAdapterListener. Refreshing the list is done here, either by rebinding a visible
 * holder or by notifying one row or the whole adapter. Click and load actions are forwarded to the
 * handler, which receives this presenter and the shared CompositeDisposable. Binding a wrapper
 * opens an 800 ms window in which pick clicks are dropped, and currentPick records the last pick
 * whose click was forwarded. release() nulls every reference, so after it, onGuide, onWrapperBound
 * and onReset throw when they read pickAdapter.
 */
package app.pick.click

import android.app.Activity
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.pick.activity.LoadState
import app.pick.list.consumer.PickItem
import app.ui.loading.LoadingDialogManager
import app.util2.ToastUtils
import cn.com.cybetix.pick.app.pick.BasePickOutViewHolder
import cn.com.cybetix.pick.app.pick.CommonPickAdapter
import cn.com.cybetix.pick.app.pick.entity.ActivityInfoWithPicks
import cn.com.cybetix.pick.app.pick.entity.PickInfo
import cn.com.cybetix.pick.app.pick.entity.WrapperPickInfo
import cn.com.cybetix.pick.app.pick.entity.WrapperPickUserGuideInfo
import cn.com.cybetix.pick.base.BaseActivity
import cn.com.cybetix.pick.base.viewholder.BaseViewHolder
import event.hub.EventHub
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit

class PickListPresenter(private var disposables: CompositeDisposable?,
                        private var recyclerView: RecyclerView?,
                        private var activity: Activity?,
                        var listener: AnimFinishListener? = null) : PickAdapterListener {
    /**
     * Re-read on each access; the non-null cast throws if the RecyclerView is null or its adapter
     * is not a CommonPickAdapter.
     */
    private val pickAdapter: CommonPickAdapter
        get() = recyclerView?.adapter as CommonPickAdapter

    private var currentPick: WrapperPickInfo? = null
    /**
     * Built with this presenter as its callback target and the same disposables; once release()
     * nulls it, forwarded calls are skipped without error.
     */
    private var controller: PickClickHandler? = PickClickHandler(disposables, this)

    fun getCurrentPick(): WrapperPickInfo? {
        return currentPick
    }

    fun release() {
        disposables = null
        recyclerView = null
        activity = null
        listener = null
        controller = null
    }

    override fun onAnimFinish(weakItemView: WeakReference<View>, pickInfo: PickInfo?, weakViewHolder: WeakReference<BaseViewHolder>?, position: Int) {
        listener?.onAnimFinish(weakItemView, pickInfo, weakViewHolder, position)
    }

    /**
     * With a guide, that guide's own row is notified. With only a pick, the guide is looked for
     * two or three rows below it, following PickRepository.appendWrapperItems, which puts the
     * bottom row and, for grouped activities, a change-one row between the pick and its guide.
     * Example: a pick at index 5 has its guide at 7 (5 + 2) without a group and at 8 (5 + 3) with
     * one.
     */
    override fun onGuide(guide: WrapperPickUserGuideInfo?, wrapperPick: WrapperPickInfo?) {
        var position = -1
        val dataList = pickAdapter.getDataList()
        if (guide != null) {
            position = dataList?.indexOf(guide) ?: -1
            // indexOf gives -1 for an item no longer in the list, and a null data list also gives
            // -1, so nothing is refreshed then.
            if (position >= 0) {
                pickAdapter.notifyItemChanged(position)
            }
        } else if (wrapperPick != null) {
            position = dataList?.indexOf(wrapperPick) ?: -1
            if (position >= 0) {
                val afterTwo = dataList?.getOrNull(position + 2)
                val afterThree = dataList?.getOrNull(position + 3)
                if (afterTwo is WrapperPickUserGuideInfo) {
                    pickAdapter.notifyItemChanged(position + 2)
                } else if (afterThree is WrapperPickUserGuideInfo) {
                    pickAdapter.notifyItemChanged(position + 3)
                }
            }
        }
    }

    /**
     * Swallows errors from the throttle timer so RxJava does not send them to its global error
     * handler as a missing onError.
     */
    object IgnoreErrorConsumer : Consumer<Throwable> {
        override fun accept(throwable: Throwable?) {
        }

    }

    private var isThrottling = false
    private var throttleDisposable: Disposable? = null
    override fun onPickViewClicked(position: Int, nextPick: PickInfo?, wrapperPick: WrapperPickInfo?, weakViewHolder: WeakReference<BaseViewHolder>, weakView: WeakReference<View>?) {
        // While the window opened by a bind is active, the click is dropped, its pick's status
        // goes back to IDLE and currentPick stays unchanged. Example: a bind at 0 ms, a click at
        // 500 ms is dropped, a click at 900 ms reaches the handler.
        if (isThrottling) {
            wrapperPick?.pickStatus = LoadState.IDLE
            return
        }

        // Set before forwarding so getCurrentPick already returns this pick while the handler
        // works on it.
        currentPick = wrapperPick
        controller?.onPickViewClicked(position, nextPick, wrapperPick, weakViewHolder, weakView)
    }

    override fun onPickClicked(position: Int, nextPick: PickInfo?, wrapperPick: WrapperPickInfo?, weakViewHolder: WeakReference<BaseViewHolder>) {
        controller?.onPickClicked(position, nextPick, wrapperPick, weakViewHolder)
    }



    /**
     * Opens the click throttle, then refreshes whichever view shows consumer, and last posts a
     * PickItem event when the screen is a BaseActivity that is not resumed.
     */
    override fun onWrapperBound(position: Int, consumer: WrapperPickInfo?, weakViewHolder: WeakReference<BaseViewHolder>) {
        if (position >= 0) {
            isThrottling = true
            // Cancelling and removing the previous timer makes repeated binds extend the window:
            // only the latest bind's 800 ms countdown clears isThrottling.
            throttleDisposable?.dispose()
            throttleDisposable?.let { disposables?.delete(it) }
            throttleDisposable = Observable.just(position)
                    .delay(800, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(Consumer {
                        isThrottling = false
                    }, IgnoreErrorConsumer)
            throttleDisposable?.let {
                disposables?.add(it)
            }
        }

        var currentViewHolder = weakViewHolder.get()
        // Adapter row of consumer, or -1 if absent; findViewByPosition(-1) returns null, which
        // sends an absent consumer to the else branch.
        val index = pickAdapter.getDataList()?.indexOf(consumer) ?: -1
        // With the holder already collected, consumer's row is notified if it is still listed,
        // otherwise the whole adapter is refreshed.
        if (currentViewHolder == null) {
            val position = pickAdapter.getDataList()?.indexOf(consumer) ?: -1
            if (position >= 0) {
                pickAdapter.notifyItemChanged(position)
            } else {
                pickAdapter.notifyDataSetChanged()
            }
        } else if (currentViewHolder is BasePickOutViewHolder) {
            // A different view at consumer's row means the weakly held holder no longer sits
            // there, so the holder of that view is rebound instead, with the position argument
            // rather than index. Holders of other types get no refresh at all.
            val toCheckViewHolder = recyclerView?.layoutManager?.findViewByPosition(index)
            if (toCheckViewHolder != null
                    && toCheckViewHolder != currentViewHolder.itemView) {
                if (!updateChildHolder(toCheckViewHolder, position, consumer)) {
                    pickAdapter.notifyDataSetChanged()
                }
            } else {
                // The held holder is rebound in place only if it still shows consumer; otherwise
                // the whole adapter is rebound.
                if (currentViewHolder.pickInfo == consumer) {
                    //刷新
                    (currentViewHolder as BasePickOutViewHolder).bindAt(position, consumer)
                } else {
                    pickAdapter.notifyDataSetChanged()
                }
            }
        }
        // Posted only while a BaseActivity is not resumed; a null or non-BaseActivity activity
        // posts nothing.
        val baseActivity = activity as? BaseActivity
        if (baseActivity != null && !baseActivity.resumed) {
            EventHub.post(PickItem(consumer, position))
        }
    }

    override fun onActivityLoaded(activityInfo: ActivityInfoWithPicks?) {
        // A missing activity or group id becomes -1 and is rejected with a toast before any
        // loading dialog is shown; zero is accepted.
        val id = activityInfo?.getGroupActivityId() ?: -1
        if (id < 0) {
            ToastUtils.showMessage("id不能小于0")
            return
        }

        LoadingDialogManager.showCancelableLoading(activity)
        controller?.onActivityLoaded(activityInfo)
    }

    override fun onReset() {
        pickAdapter.notifyDataSetChanged()
    }

    /**
     * Returns true only for a direct child of this RecyclerView whose holder is a
     * BasePickOutViewHolder; the parent check comes first because getChildViewHolder throws for a
     * view the RecyclerView does not own.
     */
    private fun updateChildHolder(toCheckViewHolder: View, position: Int, consumer: WrapperPickInfo?): Boolean {
        if (toCheckViewHolder.parent == recyclerView) {
            val viewHolder = recyclerView?.getChildViewHolder(toCheckViewHolder)
            if (viewHolder is BasePickOutViewHolder) {
                (viewHolder as BasePickOutViewHolder).bindAt(position, consumer)
                return true
            }
        }

        return false
    }
}
