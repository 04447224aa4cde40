/*
 * Shows emojis in a swipeable grid with one dot indicator per page. EmojiPagerAdapter splits the
 * emoji list from EmojiManager into pages of 27. Each page is a seven-column RecyclerView driven
 * by an EmojiAdapter whose last cell is a delete button. onFinishInflate wires up the pager,
 * adapter and indicators, so setOnEmojiClickListener needs it to have run first. Clicks reach the
 * EmojiClickListener either as an emoji tag or as a delete call.
 */
package cn.com.cybetix.pick.app.message.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.util2.EmojiManager;
import app.util2.WindowUtils;

import cn.com.cybetix.pick.R;
import cn.com.cybetix.pick.widget.HackyViewPager;
import cn.com.cybetix.pick.widget.ScaleImageView;
import cn.com.cybetix.pick.widget.recycleview.WrapContentGridLayoutManager;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class EmojiPickerView extends FrameLayout {

    public LinearLayout indicatorContainer;
    public EmojiPagerAdapter pagerAdapter;

    public EmojiPickerView(@NonNull Context context) {
        this(context, null);
    }

    public EmojiPickerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EmojiPickerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public EmojiPickerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        // The layout's children are attached to this view, which is how onFinishInflate finds the
        // pager and the indicator container by id.
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.popup_emoji2_layout, this);
    }


    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        HackyViewPager viewPager = findViewById(R.id.emoji_pager);
        indicatorContainer = findViewById(R.id.emoji_indicator_container);
        EmojiManager emojiManager = EmojiManager.getInstance(getContext());
        // The adapter is kept in a field because the scroll listener and setOnEmojiClickListener
        // both use it later.
        pagerAdapter = new EmojiPagerAdapter(emojiManager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Updating on every scroll callback moves the highlight as soon as the reported
                // position changes during a drag, not only when a page settles.
                dispatchPageChange(position, pagerAdapter.pageCount);
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        viewPager.setAdapter(pagerAdapter);

        // Draws the indicators once for the first page, before any scrolling happens.
        updateIndicators(0, pagerAdapter.pageCount);
    }

    private void dispatchPageChange(int position, int pageCount) {
        updateIndicators(position, pageCount);
    }

    /**
     * Reuses existing indicator views, hides extras and adds missing ones, so the container ends
     * with exactly pageCount visible dots. With 3 children and 5 pages, r is 5: dots 0 to 2 are
     * reused and dots 3 and 4 are created. With 5 children and 2 pages, dots 2 to 4 are set to
     * GONE.
     */
    public final void updateIndicators(int position, int pageCount) {
        int currentIndicatorSize = indicatorContainer.getChildCount();
        int r = Math.max(currentIndicatorSize, pageCount);
        for (int i = 0; i < r; i++) {
            ImageView indicator;
            if (pageCount <= currentIndicatorSize) {
                if (i >= pageCount) {
                    indicatorContainer.getChildAt(i)
                            .setVisibility(View.GONE);
                    continue;
                } else {
                    indicator = (ImageView)indicatorContainer.getChildAt(i);
                }
            } else {
                if (i < currentIndicatorSize) {
                    indicator = (ImageView)indicatorContainer.getChildAt(i);
                } else {
                    indicator = new ImageView(getContext());
                    indicator.setImageResource(R.drawable.emoji_indicator_selector);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // These margins are raw pixel values, not scaled for screen density.
                    lp.leftMargin = 8;
                    lp.rightMargin = 8;
                    indicatorContainer.addView(indicator, lp);
                }
            }
            // Each dot's view id is its page index, and only the dot at position is marked
            // selected for the selector drawable.
            indicator.setId(i);
            indicator.setSelected(i == position);
            indicator.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Takes effect only for pages created after this call, because each EmojiAdapter copies the
     * listener when its page is instantiated.
     */
    public void setOnEmojiClickListener(EmojiClickListener listener) {
        pagerAdapter.setListener(listener);
    }

    public interface EmojiClickListener {
        void onEmojiClick(String tag);
        void onDeleteClick();
    }

    public static class EmojiPagerAdapter extends PagerAdapter {

        public final EmojiManager source;
        public final int pageCount;
        public EmojiClickListener listener;

        /**
         * With 60 emojis, 60 / 27 rounds up to 3 pages, and the last page holds 6 emojis.
         */
        public EmojiPagerAdapter(EmojiManager source) {
            this.source = source;
            int emojiCount = source.getEmojiCount();
            // Each page shows 27 emojis plus a delete button
            this.pageCount = (int)(Math.ceil(emojiCount / 27.0F));
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // POSITION_NONE makes the ViewPager discard and rebuild its pages whenever
            // notifyDataSetChanged is called.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // The page object returned by instantiateItem is the RecyclerView itself.
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            Context context = container.getContext();
            RecyclerView recyclerView = new RecyclerView(context);
            // Seven columns give four rows for the 28 cells of a full page.
            recyclerView.setLayoutManager(new WrapContentGridLayoutManager(
                    context, 7));
            // The page's first emoji index is position times 27, for example 54 for the third
            // page.
            recyclerView.setAdapter(new EmojiAdapter(source,
                    position * 27, listener));
            container.addView(recyclerView,
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return recyclerView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View)object);
        }

        public void setListener(EmojiClickListener listener) {
            this.listener = listener;
        }
    }

    public static class EmojiAdapter extends RecyclerView.Adapter<ItemViewHolder> {

        public final EmojiManager source;
        public final int startIndex;
        public final EmojiClickListener listener;

        public EmojiAdapter(EmojiManager source, int startIndex, EmojiClickListener listener) {
            this.source = source;
            this.startIndex = startIndex;
            this.listener = listener;
        }

        /**
         * The +1 adds the delete cell. With 60 emojis, the page starting at 54 has min(60 - 54 +
         * 1, 28) = 7 cells: 6 emojis, then delete. Earlier pages are capped at 28 cells.
         */
        @Override
        public int getItemCount() {
            // The last cell of a page is the delete button
            return Math.min(source.getEmojiCount() - startIndex + 1, 28);
        }

        @Override
        public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
            // The delete cell is always the last position, so its index moves earlier on a short
            // final page.
            if (position == getItemCount() - 1) {
                holder.imageView.setImageDrawable(source.getDeleteDrawable());
            } else {
                holder.imageView.setImageDrawable(source.getDrawable(startIndex + position));
            }
        }

        @NonNull
        @Override
        public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ItemViewHolder viewHolder = ItemViewHolder.create(parent);
            viewHolder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    // Without a listener, the click is only reported to the analytics tracker.
                    if (listener == null) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }
                    // The position is read at click time because a holder can be rebound to other
                    // positions as the grid recycles views.
                    int position = viewHolder.getLayoutPosition();
                    if (position == getItemCount() - 1) {
                        listener.onDeleteClick();
                    } else {
                        // Adding startIndex turns the position within the page into an index into
                        // the whole emoji list.
                        listener.onEmojiClick(source.getTag(position + startIndex));
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            return viewHolder;
        }
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {

        public static ItemViewHolder create(ViewGroup parent) {
            // The constructor looks up emoji_item_icon in this item layout to get the image view
            // that each bind fills.
            View itemView = WindowUtils.inflateLayout(R.layout.popup_emoji2_item, parent);
            return new ItemViewHolder(itemView);
        }

        public ScaleImageView imageView;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.emoji_item_icon);
        }
    }
}
