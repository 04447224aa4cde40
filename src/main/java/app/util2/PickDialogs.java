/*
 * Factory methods for bottom-sheet entries. Each item method returns an anonymous
 * SBottomSheetDialog.Item whose onBind styles the given TextView. Three of them fix 16dp text and
 * set a left icon, while coloredTextItem takes its size and color and sets no icon. pickDeleteItem
 * returns the click handler that drives the delete confirmation flow, and OnDeleteListener is the
 * callback that flow calls after a successful request.
 */
package app.util2;

import android.os.Build;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.annotation.ColorInt;

import cn.com.cybetix.pick.R;
import cn.com.cybetix.pick.app.pick.entity.PickInfo;
import cn.com.cybetix.pick.widget.SBottomSheetDialog;

import io.reactivex.disposables.CompositeDisposable;

public class PickDialogs {
    /**
     * The text is captured by the anonymous item and applied again on every bind.
     */
    public static SBottomSheetDialog.Item textItem(String text) {
        return new SBottomSheetDialog.Item() {
            @Override
            public void onBind(TextView tv) {
                tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0F);
                tv.setText(text);
                // Only the left drawable is set; 0 for the other three positions means no drawable
                // there.
                tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_more_report,
                        0, 0, 0);
                // View.setForeground exists from API 23 only, so older devices bind without the
                // selectable background.
                if (Build.VERSION.SDK_INT >= 23) {
                    tv.setForeground(tv.getResources().getDrawable(R.drawable.s_selectable_item_background));
                }
                tv.setTextColor(tv.getResources().getColor(R.color.textColorSecondary));
            }
        };
    }

    /**
     * Fixed red delete entry; its text, icon and color all come from resources.
     */
    public static SBottomSheetDialog.Item deleteOption() {
        return new SBottomSheetDialog.Item() {
            @Override
            public void onBind(TextView tv) {
                tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_referee_action_red,
                        0, 0, 0);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0F);
                tv.setTextColor(tv.getResources().getColor(R.color.resetPwdBtnColor));
                tv.setText(R.string.referee_action_delete_text);
            }
        };
    }

    /**
     * text is a string resource id, so setText(int) resolves it at bind time.
     */
    public static SBottomSheetDialog.Item iconTextItem(final int text) {
        return new SBottomSheetDialog.Item() {
            @Override
            public void onBind(TextView tv) {
                tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0F);
                tv.setTextColor(tv.getResources().getColor(R.color.gray51));
                tv.setText(text);
                tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_share_link,
                        0, 0, 0);
            }
        };
    }

    /**
     * Each call returns a new PickDeleteAction; listener may be null, which DeleteSuccessConsumer
     * checks.
     */
    public static SBottomSheetDialog.Item.ItemClickListener pickDeleteItem(CompositeDisposable disposable, PickInfo pickInfo, OnDeleteListener listener) {
        return new PickDeleteAction(disposable, pickInfo, listener);
    }

    /**
     * size is in dp and color is a packed ARGB int, so 14 and 0xFF333333 give 14dp opaque dark
     * gray text.
     */
    public static SBottomSheetDialog.Item coloredTextItem(String text, int size, @ColorInt int color) {
        return new SBottomSheetDialog.Item() {
            @Override
            public void onBind(TextView tv) {
                // Any exception while binding is printed and swallowed, so the view may stay
                // partly styled instead of the bind failing.
                try {
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
                    tv.setTextColor(color);
                    tv.setText(text);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Called with the deleted pick only after the delete request succeeds.
     */
    public interface OnDeleteListener {
        void onDelete(PickInfo pickInfo);
    }
}
