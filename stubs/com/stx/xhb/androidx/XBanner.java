// Stand-in for com.stx.xhb.androidx.XBanner (XBanner is served by no registry): a ViewPager banner that pages its items, auto-plays and reports clicks.
package com.stx.xhb.androidx;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.stx.xhb.androidx.entity.BaseBannerInfo;

import java.util.ArrayList;
import java.util.List;

public class XBanner extends FrameLayout {

    /** Reports a click on a page: the banner, the page's model, the page view and its position. */
    public interface OnItemClickListener {
        void onItemClick(XBanner banner, Object model, View view, int position);
    }

    /** Fills a page view for its model (e.g. loads the image). */
    public interface XBannerAdapter {
        void loadBanner(XBanner banner, Object model, View view, int position);
    }

    /** Time each page stays before the banner turns to the next one. */
    private static final long AUTO_PLAY_INTERVAL_MS = 5000L;

    private final ViewPager pager;
    private final List<BaseBannerInfo> models = new ArrayList<>();
    /** Layout inflated for every page; 0 gives a plain ImageView page. */
    private int itemLayoutRes;
    private XBannerAdapter bannerAdapter;
    private OnItemClickListener itemClickListener;
    private boolean attached;
    private boolean touching;

    private final Runnable autoPlay = new Runnable() {
        @Override
        public void run() {
            int count = models.size();
            if (count > 1) {
                int next = (pager.getCurrentItem() + 1) % count;
                // Wrapping back to the first page jumps instead of scrolling through every page.
                pager.setCurrentItem(next, next != 0);
            }
            scheduleAutoPlay();
        }
    };

    public XBanner(Context context) {
        this(context, null);
    }

    public XBanner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        pager = new ViewPager(context);
        pager.setAdapter(new BannerPagerAdapter());
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Sets who fills each page (loads its image). */
    public void loadImage(XBannerAdapter adapter) {
        this.bannerAdapter = adapter;
        refresh();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /** Shows the given items, one page each, every page inflated from {@code layoutResId}. */
    public void setBannerData(@LayoutRes int layoutResId, @NonNull List<? extends BaseBannerInfo> models) {
        this.itemLayoutRes = layoutResId;
        this.models.clear();
        this.models.addAll(models);
        refresh();
    }

    /** Shows the given items, one plain image page each. */
    public void setBannerData(@NonNull List<? extends BaseBannerInfo> models) {
        setBannerData(0, models);
    }

    private void refresh() {
        PagerAdapter adapter = pager.getAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (pager.getCurrentItem() >= models.size()) {
            pager.setCurrentItem(0, false);
        }
        scheduleAutoPlay();
    }

    private void scheduleAutoPlay() {
        removeCallbacks(autoPlay);
        if (attached && !touching && models.size() > 1) {
            postDelayed(autoPlay, AUTO_PLAY_INTERVAL_MS);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Auto-play pauses while a finger is on the banner.
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            touching = true;
            removeCallbacks(autoPlay);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            touching = false;
            scheduleAutoPlay();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        scheduleAutoPlay();
    }

    @Override
    protected void onDetachedFromWindow() {
        attached = false;
        removeCallbacks(autoPlay);
        super.onDetachedFromWindow();
    }

    private final class BannerPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return models.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // Pages are rebuilt whenever the data or the loader changes.
            return POSITION_NONE;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, final int position) {
            final BaseBannerInfo model = models.get(position);
            final View page;
            if (itemLayoutRes != 0) {
                page = LayoutInflater.from(container.getContext()).inflate(itemLayoutRes, container, false);
            } else {
                ImageView image = new ImageView(container.getContext());
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                page = image;
                Object url = model == null ? null : model.getXBannerUrl();
                if (bannerAdapter == null && url instanceof Integer) {
                    image.setImageResource((Integer) url);
                }
            }
            page.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(XBanner.this, model, v, position);
                    }
                }
            });
            if (bannerAdapter != null) {
                bannerAdapter.loadBanner(XBanner.this, model, page, position);
            }
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }
}
