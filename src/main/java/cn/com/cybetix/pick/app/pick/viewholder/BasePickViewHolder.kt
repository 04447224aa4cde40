/*
 * Drives one pick card: init wires the views, sub-holders and listeners once, bind stores the pick
 * data and decides whether the card takes taps, and playFlip animates a swap between two stacked
 * images. A tap on the content area reaches the callback only while the wrapper's status is IDLE,
 * and the handler then sets it to LOADING. When the shared animatorSet ends or is cancelled,
 * resetViews clears the flip's transforms. playFlip swaps the frontImage and backImage fields, so
 * which view counts as the front changes on every flip.
 */
package cn.com.cybetix.pick.app.pick.viewholder

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import app.pick.activity.LoadState
import app.pick.click.PickAdapterListener
import app.pick.click.PickCallback
import app.pick.click.PickListener
import app.pick.model.Tracker
import app.pick.share.PickDialogs
import app.util2.ActivityLogger
import app.util2.ImageLoader
import app.util2.ToastUtils

import cn.com.cybetix.pick.R
import cn.com.cybetix.pick.app.pick.entity.PickInfo
import cn.com.cybetix.pick.app.pick.entity.WrapperPickInfo
import cn.com.cybetix.pick.base.viewholder.BaseViewHolder

import com.airbnb.lottie.LottieAnimationView

import java.lang.ref.WeakReference

import kotlin.math.abs
import kotlin.math.max

/**
 * 选择卡片ViewHolder基类
 * 负责卡片的基本UI展示和交互动画
 */
open class BasePickViewHolder(
    itemView: View, 
    pageTracker: Tracker?, 
    pickCallback: PickCallback?
) : BaseViewHolder(itemView, pageTracker) {
    
    /** 当前卡片位置 */
    var pickIndex = 0
    
    /** 当前卡片信息 */
    var pickInfo: PickInfo? = null
    
    /** 包装后的卡片信息 */
    var wrapperPickInfo: WrapperPickInfo? = null
    
    /** 动画集合 */
    val animatorSet: AnimatorSet = AnimatorSet().setDuration(500)
    
    /** 内容区域 */
    var contentFrame: FrameLayout? = null
    
    /** 正面图片 */
    var frontImage: ImageView? = null
    
    /** 背面图片 */
    var backImage: ImageView? = null
    
    /** Lottie动画视图 */
    var lottieView: LottieAnimationView? = null
    
    /** 底部操作区域 */
    var actionLayout: FrameLayout? = null
    
    /** 用户动画容器 */
    var userAnimItem: View? = null
    
    /** 分享视图 */
    var shareView: View? = null
    
    /** 用户动画ViewHolder */
    var userAnimHolder: PickUserAnimViewHolder? = null
    
    /** 分享ViewHolder */
    var shareHolder: PickShareViewHolder? = null
    
    /** 加载状态ViewHolder */
    var loadingHolder: PickLoadingViewHolder? = null
    
    /** 已删除提示文本 */
    var deletedText: TextView? = null

    /**
     * Views are looked up once here; an id absent from the layout leaves its field null, and later
     * uses go through safe calls.
     */
    init {
        // 初始化各个视图组件
        contentFrame = itemView.findViewById(R.id.fl_content)
        frontImage = itemView.findViewById(R.id.iv_front)
        backImage = itemView.findViewById(R.id.iv_back)
        lottieView = itemView.findViewById(R.id.lottie_view)
        actionLayout = itemView.findViewById(R.id.fl_btn_area)
        userAnimItem = itemView.findViewById(R.id.fl_user_anim_layout)
        shareView = itemView.findViewById(R.id.ll_share_tips)
        // The two sub-holders are built only when their container views exist; otherwise they stay
        // null and bind skips them.
        val userAnimItem = this.userAnimItem
        if (userAnimItem != null) {
            userAnimHolder = PickUserAnimViewHolder.create(userAnimItem, pageTracker)
        }
        val shareView = this.shareView
        if (shareView != null) {
            shareHolder = PickShareViewHolder.Factory.create(shareView, pageTracker)
        }
        // The loading holder receives a weak reference to this holder, not a strong one.
        loadingHolder = PickLoadingViewHolder(
            itemView, pageTracker, pickCallback, WeakReference(this)
        )

        deletedText = itemView.findViewById(R.id.deleted_text)
        
        // 设置卡片整体点击事件
        contentFrame?.setOnClickListener { v ->
            if (wrapperPickInfo?.pickStatus != LoadState.IDLE) {
                // Any status other than IDLE rejects the tap, so repeated taps during a request do
                // not reach the callback again.
                ToastUtils.showMessage("正在加载")
                return@setOnClickListener
            }
            
            // A start pick cannot be chosen here, so a dialog is shown instead of calling back.
            if (pickInfo?.isStartPick == true) {
                PickDialogs.showCannotPickDialog(v.context, wrapperPickInfo)
            } else {
                // Set before the callback so the status check above rejects further taps until the
                // status returns to IDLE.
                wrapperPickInfo?.pickStatus = LoadState.LOADING
                pickCallback?.onPickViewClicked(
                    pickIndex,
                    pickInfo,
                    wrapperPickInfo,
                    WeakReference<BaseViewHolder>(this),
                    WeakReference<View>(v)
                )
            }
        }

        // 设置Lottie动画事件监听
        lottieView?.addAnimatorListener(object : AnimatorListenerAdapter() {
            // A cancelled Lottie animation hides the view; playLottie makes it visible again.
            override fun onAnimationCancel(animation: Animator) {
                super.onAnimationCancel(animation)
                lottieView?.setVisibility(View.GONE)
                ActivityLogger.logError("lottie动画", "取消")
            }

            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                // On a normal end the view is set to alpha 0 at once rather than hidden.
                lottieView?.let { view ->
                    val alpha =
                        ObjectAnimator.ofFloat(view, View.ALPHA, 1f, 0f)
                    alpha.setDuration(0).start()
                    ActivityLogger.logError("lottie动画", "结束\n")
                }
            }

            override fun onAnimationStart(animation: Animator) {
                super.onAnimationStart(animation)
                ActivityLogger.logError("lottie动画", "开始")
            }
        })
        
        // 设置动画集合事件监听
        animatorSet.addListener(object : AnimatorListenerAdapter() {
            // Cancel is routed to the end handler so that a cancelled flip also resets the views.
            override fun onAnimationCancel(animation: Animator) {
                super.onAnimationCancel(animation)
                onAnimationEnd(animation)
            }

            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                resetViews()
            }
        })
        
        // 设置选择按钮点击事件
        actionLayout?.setOnClickListener {
            // Only a callback that also implements PickListener receives the selection; any other
            // callback ignores the tap.
            if (pickCallback is PickListener) {
                pickCallback.onPickSelected(pickInfo)
            }
        }
        
        // 设置用户动画结束监听
        userAnimHolder?.revertAnim?.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                // Reports the other pick of the pair: pickIndex 0 gives list index 1, and
                // pickIndex 1 gives index 0.
                if (pickCallback is PickAdapterListener) {
                    pickCallback.onAnimFinish(
                        WeakReference(itemView),
                        wrapperPickInfo?.activityInfoWithPicks?.pickList?.get(abs(pickIndex - 1))
                    )
                }
            }
        })
    }

    /**
     * 播放Lottie动画
     */
    fun playLottie() {
        // Visibility and alpha are restored first, because a cancel leaves the view GONE and an
        // end leaves it at alpha 0.
        lottieView?.let { view ->
            view.setVisibility(View.VISIBLE)
            view.setAlpha(1f)
        }
        ActivityLogger.logError("lottie动画", "点击开始")
        lottieView?.playAnimation()
    }

    /**
     * 重置视图状态
     */
    open fun resetViews() {
        // Returns both images to rest; the back image is also hidden, so only the current front
        // stays visible.
        frontImage?.let {
            it.setScaleX(1f)
            it.setScaleY(1f)
            it.setTranslationX(0f)
            it.setRotation(0f)
        }
        backImage?.let {
            it.setVisibility(View.GONE)
            it.setScaleX(1f)
            it.setScaleY(1f)
            it.setTranslationX(0f)
            it.setRotation(0f)
        }
    }

    /**
     * 加载动画封面图
     */
    open fun loadAnimCover(imageView: ImageView, pickInfo: PickInfo?) {
        // The flip calls this for both images, so an override changes how both covers load.
        ImageLoader.loadPickImage(imageView, pickInfo)
    }

    /**
     * 播放翻转动画
     */
    open fun playFlip(info: PickInfo?) {
        // 交换前后图片位置
        val temp: ImageView? = frontImage
        // The current front is raised above its sibling and becomes the back; the previous back
        // becomes the new front.
        temp?.bringToFront()
        temp?.setVisibility(View.VISIBLE)
        backImage?.setVisibility(View.VISIBLE)
        frontImage = backImage
        backImage = temp

        // 计算图片尺寸
        val width = max(frontImage?.width ?: 0, backImage?.width ?: 0)
        // The larger of the two sizes sets the pivots and the slide distance; before layout both
        // are 0.
        val height = max(frontImage?.height ?: 0, backImage?.height ?: 0)

        // 加载图片
        frontImage?.let { loadAnimCover(it, info) }
        // The new back shows the wrapper's old pick and is loaded only when oldPickInfo exists;
        // the new front shows info.
        backImage?.let { imageView ->
            wrapperPickInfo?.oldPickInfo?.let { oldPickInfo ->
                val imageInfo = oldPickInfo.imageInfo
                ActivityLogger.logError("加载旧图片", imageInfo?.url)
                loadAnimCover(imageView, oldPickInfo)
            }
        }

        // 播放翻转动画
        val front = frontImage
        val back = backImage
        if (front == null || back == null) {
            return
        }

        // Direction follows the card slot: pickIndex 0 gives flag -1, so the outgoing image turns
        // left; any other index turns it right.
        val flag = if (pickIndex == 0) -1f else 1f

        // The back pivots on the bottom corner on its slide side. Example: width 300 and pickIndex
        // 0 pivot it at (0, height), slide it to -300 and rotate it to -90 degrees; pickIndex 1
        // pivots it at (300, height), slides to 300 and rotates to 90.
        back.setPivotY(height * 1f)
        if (pickIndex == 0) {
            back.setPivotX(0f)
        } else {
            back.setPivotX(width * 1f)
        }

        // The front grows from half to full size about its center; its translation and rotation
        // run from 0 to 0, which holds them at zero.
        front.setPivotX(width / 2f)
        front.setPivotY(height / 2f)

        // Stops a running flip before the set's children are retargeted.
        animatorSet.cancel()
        // Always eight animators in a fixed order, so after the first flip the count matches and
        // the existing children are reused.
        playFlipAnimators(
            ObjectAnimator.ofFloat(front, View.SCALE_X, 0.5f, 1f),
            ObjectAnimator.ofFloat(front, View.SCALE_Y, 0.5f, 1f),
            ObjectAnimator.ofFloat(front, View.TRANSLATION_X, 0f, 0f),
            ObjectAnimator.ofFloat(front, View.ROTATION, 0f, 0f),

            ObjectAnimator.ofFloat(back, View.TRANSLATION_X, 0f, width * flag),
            ObjectAnimator.ofFloat(back, View.ROTATION, 0f, 90f * flag),
            ObjectAnimator.ofFloat(back, View.SCALE_X, 1f, 1f),
            ObjectAnimator.ofFloat(back, View.SCALE_Y, 1f, 1f)
        )
        // Each child runs 500 ms, the duration set on animatorSet.
        animatorSet.start()
    }

    /**
     * The set keeps the animators from the first flip; later flips give them new targets and
     * values.
     */
    protected fun playFlipAnimators(vararg anims: ObjectAnimator) {
        val old = animatorSet.childAnimations
        // A matching count means each existing child takes the target and values of the new
        // animator at the same index.
        if (old.size == anims.size) {
            old.forEachIndexed { i, a ->
                val target = a as ObjectAnimator
                target.setTarget(anims[i].target)
                target.setValues(*anims[i].values)
            }
        } else {
            // On first use the set is empty, so the new animators are added to play together.
            animatorSet.playTogether(*anims)
        }
    }

    /**
     * 绑定数据到视图
     */
    open fun bind(
        position: Int,
        pickInfo: PickInfo?,
        wrapperPickInfo: WrapperPickInfo?,
        playFlip: Boolean = false,
        newPosition: Int = -1
    ) {
        // Stored for the click handlers and playFlip.
        this.pickInfo = pickInfo
        this.wrapperPickInfo = wrapperPickInfo
        userAnimHolder?.bind(
            position, pickInfo, wrapperPickInfo, playFlip, newPosition
        )
        shareHolder?.bindPick(pickInfo, wrapperPickInfo)
        loadingHolder?.bind(position, wrapperPickInfo, pickInfo)

        // The deleted notice shows only for a non-null pick flagged deleted.
        deletedText?.setVisibility(
            if (pickInfo != null && pickInfo.isDeleted) View.VISIBLE else View.GONE
        )

        // 判断卡片是否可点击
        val firstPickInfo = wrapperPickInfo?.activityInfoWithPicks?.pickList?.getOrNull(0)
        val secondPickInfo = wrapperPickInfo?.activityInfoWithPicks?.pickList?.getOrNull(1)
        // Enabled only when the first two picks both exist, have mediaType other than -1, are not
        // deleted and have isLoadingError 0; a missing pick fails the isDeleted check.
        contentFrame?.setEnabled(
            firstPickInfo?.mediaType != -1
                    && secondPickInfo?.mediaType != -1
                    && firstPickInfo?.isDeleted == false
                    && secondPickInfo?.isDeleted == false
                    && firstPickInfo?.isLoadingError == 0
                    && secondPickInfo?.isLoadingError == 0
        )
        
        // 特殊处理起始卡片
        val startInfo = wrapperPickInfo?.activityInfoWithPicks?.pickList?.getOrNull(position)
        // Start-pick rules override the result above: the card is enabled when its own pick is a
        // start pick and disabled when the other one is. Example: position 0 checks index 1 as the
        // other pick, position 1 checks index 0.
        if (startInfo?.isStartPick == true) {
            contentFrame?.setEnabled(true)
        } else {
            val otherInfo = wrapperPickInfo?.activityInfoWithPicks?.pickList?.getOrNull(1 - position)
            if (otherInfo?.isStartPick == true) {
                contentFrame?.setEnabled(false)
            }
        }
    }
}
