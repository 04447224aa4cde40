/*
 * Wraps a bottom-sheet dialog that lists text rows in a RecyclerView. The constructor creates the
 * dialog, sets its content through initContentView and finds the container and recycleView views.
 * setItems then builds an ItemAdapter over the caller's list and adds a divider decoration once,
 * and show adjusts the sheet's layout before showing it. Clicking a row runs that row's listener
 * and, by default, dismisses the dialog. After release the dialog field is null, and only show and
 * dismissIfShowing check for that.
 */
package cn.com.cybetix.pick.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.util2.CommonUtils;
import app.util2.ScreenUtils;
import app.util2.WindowUtils;

import cn.com.cybetix.pick.R;
import cn.com.cybetix.pick.widget.recycleview.FirstItemDecoration;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

public class SBottomSheetDialog {
    /**
     * Null after release.
     */
    public AppCompatDialog dialog;
    public LinearLayout container;
    public RecyclerView recyclerView;
    public ItemAdapter adapter;
    /**
     * Read at draw time by the decoration that setItems adds, so it can be set before or after
     * setItems. When it is null, FirstItemDecoration makes its own choice.
     */
    public ItemFilter filter;

    public interface ItemFilter {

        /**
         * Its answer is used as shouldDecorate for the row at index.
         */
        boolean shouldFilter(int index);

    }

    /**
     * One row. onBind fills the row's TextView, and a null clickListener makes the row not
     * clickable.
     */
    public static abstract class Item {
        public ItemClickListener clickListener;

        public void setClickListener(ItemClickListener clickListener) {
            this.clickListener = clickListener;
        }

        public abstract void onBind(TextView textView);

        public interface ItemClickListener {
            void onItemClick(TextView textView);
        }

    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        /**
         * The root of the inflated layout must be a TextView, because bind casts itemView to one.
         */
        public static ItemViewHolder create(ViewGroup parent) {
            View view = WindowUtils.inflateLayout(2131492952, parent);
            return new ItemViewHolder(view);
        }

        public void bind(Item item) {
            item.onBind((TextView) itemView);
        }
    }

    public static class ItemAdapter extends RecyclerView.Adapter<ItemViewHolder> {

        public final Dialog dialog;
        /**
         * This is the caller's list itself, not a copy, so clearItems empties the caller's list.
         */
        public final List<Item> items;
        public boolean dismissOnClick = true;

        public ItemAdapter(Dialog dialog, List<Item> items) {
            this.dialog = dialog;
            this.items = items;
        }

        @Override
        public int getItemCount() {
            return CommonUtils.instance.sizeOf(items);
        }


        public void clearItems() {
            if (!CommonUtils.instance.isListEmpty(items)) {
                items.clear();
            }
        }

        @NonNull
        @Override
        public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return ItemViewHolder.create(parent);
        }

        public void setDismissOnClick(boolean dismissOnClick) {
            this.dismissOnClick = dismissOnClick;
        }

        @Override
        public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
            final Item item = items.get(position);
            // A null entry gets no binding and no click handler.
            if (item == null) {
                holder.itemView.setOnClickListener(null);
                return;
            }
            holder.bind(item);
            // The listener is cleared explicitly because holders are recycled. Otherwise a row
            // reused from a clickable item would keep the old handler.
            if (item.clickListener == null) {
                holder.itemView.setOnClickListener(null);
            } else {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @SensorsDataInstrumented
                    @Override
                    public void onClick(View v) {
                        item.clickListener.onItemClick((TextView) holder.itemView);
                        // dismissOnClick is read at click time, so setDismissOnClick also affects
                        // rows that are already bound.
                        if (dismissOnClick) {
                            dialog.dismiss();
                        }
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
            }
        }
    }

    public SBottomSheetDialog(Context context) {
        dialog = new BottomSheetDialog(context, 2131820754);
        // Runs inside the constructor, so a subclass override runs before that subclass's own
        // field initialisers. The content it sets must contain views with the ids container and
        // recycleView.
        initContentView(context);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(true);
        // These lookups must come after setContentView. Before it, there is no content to search.
        // Looked up inside the sheet: the dialog's own frame (this material version) also has the id container;
        // a subclass's own dialog (ActionSheetDialog) has no sheet.
        container = dialog instanceof BottomSheetDialog ? dialog.findViewById(com.google.android.material.R.id.design_bottom_sheet).findViewById(R.id.container) : dialog.findViewById(R.id.container);
        recyclerView = dialog.findViewById(R.id.recycleView);
    }

    /**
     * Sets the default layout; subclasses override this to supply their own.
     */
    public void initContentView(Context context) {
        dialog.setContentView(2131492917);
    }

    public void show() {
        if (dialog == null) {
            return;
        }
        // The container's parent must be the bottom-sheet view, because BottomSheetBehavior.from
        // throws when that view's CoordinatorLayout params carry no BottomSheetBehavior.
        View parent = (View) container.getParent();
        BottomSheetBehavior behavior = BottomSheetBehavior.from(parent);
        // Both specs of 0 mean UNSPECIFIED with size 0, so the container is measured at its
        // natural size.
        container.measure(0, 0);
        // Asks for a peek height larger than any sheet can be.
        behavior.setPeekHeight(Integer.MAX_VALUE);
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) parent.getLayoutParams();
        // Anchors the sheet to the top of the coordinator, centred horizontally.
        layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        parent.setLayoutParams(layoutParams);
        // Any exception from showing or from setting the navigation bar colour is swallowed, so
        // show can fail without notice.
        try {
            dialog.show();
            WindowUtils.setNavigationBarColor(dialog.getWindow(), Color.WHITE);
        } catch (Exception ignore) {
        }
    }

    /**
     * Does nothing after release or when the dialog is not showing.
     */
    public void dismissIfShowing() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * With this overload, rows dismiss the dialog on click.
     */
    public void setItems(List<Item> items) {
        setItems(items, true);
    }

    public void setItems(List<Item> items, boolean dismissOnClick) {

        // Each call makes a new adapter bound to the current dialog.
        adapter = new ItemAdapter(dialog, items);
        adapter.setDismissOnClick(dismissOnClick);
        recyclerView.setAdapter(adapter);

        int textPadding = ScreenUtils.dpToPx(16.0f);
        int verticalPadding = ScreenUtils.dpToPx(10.0f);
        int height = ScreenUtils.dpToPx(0.5f);

        // The decoration is added only when none exists, so repeated setItems calls do not stack
        // dividers.
        if (recyclerView.getItemDecorationCount() == 0) {
            recyclerView.addItemDecoration(new FirstItemDecoration(height, false, textPadding, verticalPadding) {

                @Override
                public boolean shouldDecorate(int index) {
                    if (filter != null) {
                        return filter.shouldFilter(index);
                    }
                    return super.shouldDecorate(index);
                }
            });
        }
    }

    public void clearItemDecoration() {
        try {
            // Removes only the first decoration, which is the one setItems adds to an empty list;
            // the next setItems call adds a fresh one.
            if (recyclerView.getItemDecorationCount() > 0) {
                recyclerView.removeItemDecorationAt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empties the list last passed to setItems and dismisses the dialog. Afterwards show and
     * dismissIfShowing return early, while container and recyclerView still point at their views.
     */
    public void release() {
        if (adapter != null) {
            adapter.clearItems();
            adapter = null;
        }
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
