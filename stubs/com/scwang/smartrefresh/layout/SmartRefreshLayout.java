// Stand-in for SmartRefreshLayout 1.x: replaces com.scwang.smartrefresh.layout.SmartRefreshLayout (pull to refresh / pull up to load more around one content view).
package com.scwang.smartrefresh.layout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshInternal;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.internal.InternalClassics;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Hosts one content view plus a header above it and a footer below it. Children that implement
 * RefreshHeader / RefreshFooter become the header / footer (a plain classic one is added when
 * missing); the first other child is the content. Dragging down at the top of the content pulls
 * the header in; released past its height, it refreshes. Dragging up at the bottom does the same
 * for the footer and load more.
 */
public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {

    private static final int ANIM_DURATION = 250;
    /** Without a listener a refresh or load ends by itself after this long. */
    private static final int NO_LISTENER_FINISH_DELAY = 1000;
    /** Dragging can move the header or footer up to this many times its height. */
    private static final float MAX_DRAG_RATE = 2.5f;

    private View mContent;
    private RefreshInternal mHeader;
    private RefreshInternal mFooter;
    private boolean mChildrenResolved;

    private int mHeaderHeight;
    private int mFooterHeight;
    private boolean mInitialized;
    private boolean mAutoRefreshPending;

    /** Content offset: > 0 shows the header, < 0 shows the footer. */
    private int mSpinner;
    private int mLastHeaderOffset;
    private int mLastFooterOffset;
    private RefreshState mState = RefreshState.None;
    private boolean mFinishing;
    private ValueAnimator mAnimator;

    private boolean mEnableRefresh = true;
    private boolean mEnableLoadMore = false;
    private boolean mManualLoadMore = false;
    private boolean mEnableOverScrollDrag = false;
    private boolean mEnablePureScrollMode = false;

    private OnRefreshListener mRefreshListener;
    private OnLoadMoreListener mLoadMoreListener;

    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private boolean mDragging;
    /** The running drag only moves the content (no refresh / load, header and footer stay hidden). */
    private boolean mOverScrollOnly;
    private boolean mDragDown;
    private int mDragStartSpinner;
    private float mDragStartY;

    private final RefreshKernel mKernel = new RefreshKernel() {
        @Override
        public RefreshLayout getRefreshLayout() {
            return SmartRefreshLayout.this;
        }

        @Override
        public ValueAnimator animSpinner(int endSpinner) {
            return SmartRefreshLayout.this.animSpinner(endSpinner);
        }
    };

    private final Runnable mCloseAfterFinish = new Runnable() {
        @Override
        public void run() {
            mFinishing = false;
            setState(RefreshState.None);
            animSpinner(0);
        }
    };

    /** Calls the refresh listener (on the next frame) unless the refresh already ended. */
    private final Runnable mDeliverRefresh = new Runnable() {
        @Override
        public void run() {
            if (mState != RefreshState.Refreshing || mFinishing) {
                return;
            }
            if (mRefreshListener != null) {
                mRefreshListener.onRefresh(SmartRefreshLayout.this);
            } else {
                // Without a refresh listener this stub ends the refresh by itself after
                // NO_LISTENER_FINISH_DELAY (1000 ms), which is sooner than SmartRefreshLayout 1.x,
                // whose own automatic finishRefresh waits longer.
                postDelayed(mFinishWithoutListener, NO_LISTENER_FINISH_DELAY);
            }
        }
    };

    private final Runnable mDeliverLoadMore = new Runnable() {
        @Override
        public void run() {
            if (mState != RefreshState.Loading || mFinishing) {
                return;
            }
            if (mLoadMoreListener != null) {
                mLoadMoreListener.onLoadMore(SmartRefreshLayout.this);
            } else {
                // As with refresh, a load more that has no listener ends here after 1000 ms, while
                // the library runs its own automatic finishLoadMore after a longer delay.
                postDelayed(mFinishWithoutListener, NO_LISTENER_FINISH_DELAY);
            }
        }
    };

    private final Runnable mFinishWithoutListener = new Runnable() {
        @Override
        public void run() {
            closeHeaderOrFooter();
        }
    };

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    // ------------------------------------------------------------------ children

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        resolveChildren();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        resolveChildren();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        removeCallbacks(mCloseAfterFinish);
        removeCallbacks(mFinishWithoutListener);
        removeCallbacks(mDeliverRefresh);
        removeCallbacks(mDeliverLoadMore);
    }

    private void resolveChildren() {
        if (mChildrenResolved) {
            return;
        }
        mChildrenResolved = true;
        // Every child beyond the first header, the first footer and the first content view is
        // kept, but onMeasure and onLayout never measure or place it; the library instead throws
        // when the layout has more than three children.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (mHeader == null && child instanceof RefreshHeader) {
                mHeader = (RefreshHeader) child;
            } else if (mFooter == null && child instanceof RefreshFooter) {
                mFooter = (RefreshFooter) child;
            } else if (mContent == null) {
                mContent = child;
            }
        }
        if (mHeader == null) {
            // When no header or footer is declared, this stub adds its own arrow indicator; the
            // library builds its defaults from its creators, which give a BezierRadarHeader and a
            // BallPulseFooter unless set otherwise.
            mHeader = new DefaultHeader(getContext());
            addView(mHeader.getView(), new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        if (mFooter == null) {
            mFooter = new DefaultFooter(getContext());
            addView(mFooter.getView(), new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams ? new MarginLayoutParams((MarginLayoutParams) p) : new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    // ------------------------------------------------------------------ measure / layout

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!mChildrenResolved) {
            resolveChildren();
        }
        int horizontalPadding = getPaddingLeft() + getPaddingRight();
        int verticalPadding = getPaddingTop() + getPaddingBottom();
        int contentWidth = 0;
        int contentHeight = 0;
        if (mContent != null && mContent.getVisibility() != GONE) {
            measureChildWithMargins(mContent, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) mContent.getLayoutParams();
            contentWidth = mContent.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            contentHeight = mContent.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
        }
        int width = resolveSize(Math.max(contentWidth + horizontalPadding, getSuggestedMinimumWidth()), widthMeasureSpec);
        int height = resolveSize(Math.max(contentHeight + verticalPadding, getSuggestedMinimumHeight()), heightMeasureSpec);
        setMeasuredDimension(width, height);

        int innerWidth = Math.max(0, width - horizontalPadding);
        mHeaderHeight = measureEdge(mHeader, innerWidth);
        mFooterHeight = measureEdge(mFooter, innerWidth);
    }

    /** Measures a header or footer and returns its trigger height (100dp when it has no height). */
    private int measureEdge(RefreshInternal edge, int width) {
        if (edge == null) {
            return 0;
        }
        View view = edge.getView();
        LayoutParams lp = view.getLayoutParams();
        int heightSpec = lp != null && lp.height > 0
                ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
        int measured = view.getMeasuredHeight();
        // Here the header and footer heights come from measuring those views, with 100dp as the
        // fallback for both; the library keeps fixed trigger heights, 100dp for the header and
        // 60dp for the footer unless changed by attributes or setters.
        return measured > 0 ? measured : (int) (100 * getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int bottom = getMeasuredHeight() - getPaddingBottom();
        if (mContent != null && mContent.getVisibility() != GONE) {
            MarginLayoutParams lp = (MarginLayoutParams) mContent.getLayoutParams();
            int cl = left + lp.leftMargin;
            int ct = top + lp.topMargin;
            mContent.layout(cl, ct, cl + mContent.getMeasuredWidth(), ct + mContent.getMeasuredHeight());
        }
        if (mHeader != null) {
            View view = mHeader.getView();
            view.layout(left, top - view.getMeasuredHeight(), left + view.getMeasuredWidth(), top);
        }
        if (mFooter != null) {
            View view = mFooter.getView();
            view.layout(left, bottom, left + view.getMeasuredWidth(), bottom + view.getMeasuredHeight());
        }
        applySpinner();
        if (!mInitialized) {
            mInitialized = true;
            if (mHeader != null) {
                mHeader.onInitialized(mKernel, mHeaderHeight, maxDrag(mHeaderHeight));
            }
            if (mFooter != null) {
                mFooter.onInitialized(mKernel, mFooterHeight, maxDrag(mFooterHeight));
            }
        }
        if (mAutoRefreshPending) {
            mAutoRefreshPending = false;
            post(new Runnable() {
                @Override
                public void run() {
                    autoRefresh();
                }
            });
        }
    }

    private static int maxDrag(int height) {
        return (int) (height * MAX_DRAG_RATE);
    }

    // ------------------------------------------------------------------ spinner

    private void applySpinner() {
        if (mContent != null) {
            mContent.setTranslationY(mSpinner);
        }
        if (mHeader != null) {
            mHeader.getView().setTranslationY(!mOverScrollOnly && mSpinner > 0 ? mSpinner : 0);
        }
        if (mFooter != null) {
            mFooter.getView().setTranslationY(!mOverScrollOnly && mSpinner < 0 ? mSpinner : 0);
        }
    }

    private void moveSpinner(int spinner, boolean dragging) {
        mSpinner = spinner;
        applySpinner();
        if (mOverScrollOnly) {
            return;
        }
        int headerOffset = Math.max(spinner, 0);
        if (mHeader != null && headerOffset != mLastHeaderOffset && mHeaderHeight > 0) {
            mLastHeaderOffset = headerOffset;
            mHeader.onMoving(dragging, headerOffset / (float) mHeaderHeight, headerOffset, mHeaderHeight, maxDrag(mHeaderHeight));
        }
        int footerOffset = Math.max(-spinner, 0);
        if (mFooter != null && footerOffset != mLastFooterOffset && mFooterHeight > 0) {
            mLastFooterOffset = footerOffset;
            mFooter.onMoving(dragging, footerOffset / (float) mFooterHeight, footerOffset, mFooterHeight, maxDrag(mFooterHeight));
        }
    }

    private ValueAnimator animSpinner(int endSpinner) {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
        if (endSpinner == mSpinner) {
            if (endSpinner == 0) {
                mOverScrollOnly = false;
            }
            return null;
        }
        final ValueAnimator animator = ValueAnimator.ofInt(mSpinner, endSpinner);
        animator.setDuration(ANIM_DURATION);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (mAnimator != animation) {
                    return;
                }
                moveSpinner((Integer) animation.getAnimatedValue(), false);
                if (animation.getAnimatedFraction() >= 1f && mSpinner == 0) {
                    mOverScrollOnly = false;
                }
            }
        });
        mAnimator = animator;
        animator.start();
        return animator;
    }

    private void setState(RefreshState state) {
        if (mState == state) {
            return;
        }
        RefreshState old = mState;
        mState = state;
        if (mHeader != null) {
            mHeader.onStateChanged(this, old, state);
        }
        if (mFooter != null) {
            mFooter.onStateChanged(this, old, state);
        }
    }

    private boolean refreshUsable() {
        return mEnableRefresh && !mEnablePureScrollMode && mHeader != null;
    }

    private boolean loadMoreUsable() {
        return mEnableLoadMore && !mEnablePureScrollMode && mFooter != null;
    }

    private boolean overScrollUsable() {
        return mEnableOverScrollDrag || mEnablePureScrollMode;
    }

    // ------------------------------------------------------------------ touch

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Pulls start only from touch events intercepted here. This class declares no nested
        // scrolling parent support, so a nested scrolling child cannot drive the header or footer,
        // unlike the library, which implements nested scrolling.
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDragging = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                return mDragging || tryStartDrag(ev);
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                return false;
            default:
                return mDragging;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && !tryStartDrag(ev)) {
                    return true;
                }
                drag(ev.getY());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    release();
                }
                return true;
            default:
                return true;
        }
    }

    private boolean tryStartDrag(MotionEvent ev) {
        if (mState != RefreshState.None || mFinishing || mContent == null) {
            return false;
        }
        float dy = ev.getY() - mDownY;
        float dx = ev.getX() - mDownX;
        if (Math.abs(dy) <= mTouchSlop || Math.abs(dy) < Math.abs(dx)) {
            return false;
        }
        float x = ev.getX() - mContent.getLeft() - mContent.getTranslationX();
        float y = ev.getY() - mContent.getTop() - mContent.getTranslationY();
        boolean down = dy > 0;
        boolean usable = down ? refreshUsable() : loadMoreUsable();
        if (!(usable || overScrollUsable()) || canScroll(mContent, down ? -1 : 1, x, y)) {
            return false;
        }
        mOverScrollOnly = !usable;
        mDragDown = down;
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
        mDragging = true;
        mDragStartY = ev.getY();
        mDragStartSpinner = mSpinner;
        getParent().requestDisallowInterceptTouchEvent(true);
        return true;
    }

    /** True when the view, or a child under (x, y), can still scroll vertically in the direction. */
    private static boolean canScroll(View view, int direction, float x, float y) {
        if (view.getVisibility() != VISIBLE) {
            return false;
        }
        if (view.canScrollVertically(direction)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                float cx = x + group.getScrollX() - child.getLeft() - child.getTranslationX();
                float cy = y + group.getScrollY() - child.getTop() - child.getTranslationY();
                if (cx >= 0 && cy >= 0 && cx < child.getWidth() && cy < child.getHeight()
                        && canScroll(child, direction, cx, cy)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Finger distance to offset: 1:1 at first, then ever slower towards max. */
    private static int damp(float moved, int max) {
        return max <= 0 ? 0 : (int) (max * (1 - Math.exp(-moved / max)));
    }

    private static float undamp(int spinner, int max) {
        return max <= 0 || spinner >= max ? 0 : (float) (-max * Math.log(1 - spinner / (double) max));
    }

    /** The drag keeps the direction it started in; moving back past the start just holds at 0. */
    private void drag(float y) {
        int spinner;
        if (mDragDown) {
            int max = maxDrag(mHeaderHeight);
            float moved = undamp(Math.max(mDragStartSpinner, 0), max) + (y - mDragStartY);
            spinner = damp(Math.max(moved, 0), max);
        } else {
            int max = maxDrag(mFooterHeight);
            float moved = undamp(Math.max(-mDragStartSpinner, 0), max) - (y - mDragStartY);
            spinner = -damp(Math.max(moved, 0), max);
        }
        moveSpinner(spinner, true);
        if (mOverScrollOnly) {
            return;
        }
        if (spinner > 0 && refreshUsable()) {
            setState(spinner >= mHeaderHeight ? RefreshState.ReleaseToRefresh : RefreshState.PullDownToRefresh);
        } else if (spinner < 0 && loadMoreUsable()) {
            setState(-spinner >= mFooterHeight ? RefreshState.ReleaseToLoad : RefreshState.PullUpToLoad);
        }
    }

    private void release() {
        if (mState == RefreshState.ReleaseToRefresh) {
            startRefresh();
        } else if (mState == RefreshState.ReleaseToLoad) {
            startLoadMore();
        } else {
            setState(RefreshState.None);
            animSpinner(0);
        }
    }

    private void startRefresh() {
        mOverScrollOnly = false;
        setState(RefreshState.RefreshReleased);
        animSpinner(mHeaderHeight);
        mHeader.onReleased(this, mHeaderHeight, maxDrag(mHeaderHeight));
        mHeader.onStartAnimator(this, mHeaderHeight, maxDrag(mHeaderHeight));
        setState(RefreshState.Refreshing);
        post(mDeliverRefresh);
    }

    private void startLoadMore() {
        mOverScrollOnly = false;
        setState(RefreshState.LoadReleased);
        animSpinner(-mFooterHeight);
        mFooter.onReleased(this, mFooterHeight, maxDrag(mFooterHeight));
        mFooter.onStartAnimator(this, mFooterHeight, maxDrag(mFooterHeight));
        setState(RefreshState.Loading);
        post(mDeliverLoadMore);
    }

    // ------------------------------------------------------------------ public API

    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
        return this;
    }

    /** A listener turns load more on, unless setEnableLoadMore was called before. */
    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
        if (listener != null && !mManualLoadMore) {
            mEnableLoadMore = true;
        }
        return this;
    }

    @Override
    public RefreshLayout setEnableRefresh(boolean enabled) {
        mEnableRefresh = enabled;
        return this;
    }

    public RefreshLayout setEnableLoadMore(boolean enabled) {
        mManualLoadMore = true;
        mEnableLoadMore = enabled;
        return this;
    }

    @Override
    public RefreshLayout setEnableOverScrollDrag(boolean enabled) {
        mEnableOverScrollDrag = enabled;
        return this;
    }

    /** Pure scroll mode: no refresh and no load more, the content only springs back when dragged past its edges. */
    public RefreshLayout setEnablePureScrollMode(boolean enabled) {
        mEnablePureScrollMode = enabled;
        return this;
    }

    /**
     * Opens the header and starts a refresh (calling the refresh listener). Returns false when
     * refresh is off or the layout is busy. Before the first layout the refresh starts right after it.
     */
    public boolean autoRefresh() {
        if (!refreshUsable() || mState != RefreshState.None || mFinishing || mDragging) {
            return false;
        }
        if (!mInitialized) {
            mAutoRefreshPending = true;
            return true;
        }
        setState(RefreshState.PullDownToRefresh);
        setState(RefreshState.ReleaseToRefresh);
        startRefresh();
        return true;
    }

    @Override
    public RefreshLayout finishRefresh() {
        removeCallbacks(mFinishWithoutListener);
        if (mFinishing || (mState != RefreshState.Refreshing && mState != RefreshState.RefreshReleased)) {
            return this;
        }
        mFinishing = true;
        int delay = mHeader.onFinish(this, true);
        // The close waits only for the delay returned by the header's onFinish; the library's
        // finishRefresh() also keeps the header open until at least 300 ms have passed since it
        // opened, and this stub does not.
        postDelayed(mCloseAfterFinish, Math.max(delay, 0));
        return this;
    }

    public RefreshLayout finishLoadMore() {
        removeCallbacks(mFinishWithoutListener);
        if (mFinishing || (mState != RefreshState.Loading && mState != RefreshState.LoadReleased)) {
            return this;
        }
        mFinishing = true;
        int delay = mFooter.onFinish(this, true);
        postDelayed(mCloseAfterFinish, Math.max(delay, 0));
        return this;
    }

    /** Ends whichever of refresh or load more is running, or springs an open header/footer back. */
    public RefreshLayout closeHeaderOrFooter() {
        if (mState == RefreshState.Refreshing || mState == RefreshState.RefreshReleased) {
            finishRefresh();
        } else if (mState == RefreshState.Loading || mState == RefreshState.LoadReleased) {
            finishLoadMore();
        } else if (!mDragging && !mFinishing && mSpinner != 0) {
            setState(RefreshState.None);
            animSpinner(0);
        }
        return this;
    }

    // ------------------------------------------------------------------ default header / footer

    /** Arrow while pulling (turned when a release would trigger), spinner while working. */
    private static class DefaultIndicator extends InternalClassics<DefaultIndicator> {
        private final boolean mFooter;

        DefaultIndicator(Context context, boolean footer) {
            super(context, null, 0);
            mFooter = footer;
            mTitleText.setVisibility(GONE);
            mCenterLayout.setVisibility(GONE);
            LayoutParams params = (LayoutParams) mArrowView.getLayoutParams();
            params.addRule(CENTER_IN_PARENT);
            mArrowView.setLayoutParams(params);
            mProgressView.setLayoutParams(params);
            mArrowView.setVisibility(INVISIBLE);
            // The arrow points down at 0 degrees; a footer pulled up starts pointing up.
            mArrowView.setRotation(footer ? 180 : 0);
        }

        @Override
        public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {
            switch (newState) {
                case PullDownToRefresh:
                case PullUpToLoad:
                    mArrowView.setVisibility(VISIBLE);
                    mArrowView.animate().rotation(mFooter ? 180 : 0);
                    break;
                case ReleaseToRefresh:
                case ReleaseToLoad:
                    mArrowView.animate().rotation(mFooter ? 0 : 180);
                    break;
                default:
                    mArrowView.setVisibility(INVISIBLE);
                    break;
            }
        }
    }

    private static class DefaultHeader extends DefaultIndicator implements RefreshHeader {
        DefaultHeader(Context context) {
            super(context, false);
        }
    }

    private static class DefaultFooter extends DefaultIndicator implements RefreshFooter {
        DefaultFooter(Context context) {
            super(context, true);
        }

        @Override
        public boolean setNoMoreData(boolean noMoreData) {
            return false;
        }
    }
}
