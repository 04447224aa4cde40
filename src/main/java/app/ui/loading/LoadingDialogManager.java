/*
 * Keeps at most one loading dialog per context key, which is the context's toString(). Dialogs are
 * held through weak references, so the map does not keep them alive. All show methods funnel into
 * showLoadingWithViewDelayed, which reuses or creates the dialog, and the dismiss methods look it
 * up by the same key. Entries whose dialog was collected are pruned only by dismissAll.
 */
package app.ui.loading;

import android.content.Context;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class LoadingDialogManager {
    public static HashMap<String, WeakReference<LoadingDialog>> dialogs = new HashMap<>();

    public static void showLoading(final Context context, boolean cancelable) {
        showLoadingWithView(context, cancelable, null);
    }


    public static void dismissIfHasView(Context context) {
        if (context == null) {
            return;
        }
        LoadingDialog dialog = getDialog(context.toString());
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            if (dialog.getContentView() != null) {
                dismissLoading(context);
            }
        }
    }

    public static void showCancelableLoading(final Context context) {
        showLoading(context, true);
    }

    public static void showLoadingWithView(final Context context, boolean cancelable, final View contentView) {
        // A delay of -1 means no automatic dismissal, since only positive delays schedule one.
        showLoadingWithViewDelayed(context, cancelable, contentView, -1);
    }

    public static void showLoadingWithViewDelayed(final Context context, boolean cancelable, final View contentView, long delay) {
        if (context == null) {
            return;
        }
        String key = context.toString();
        LoadingDialog dialog = getDialog(key);
        // Both a missing key and a collected dialog lead here, and the new weak entry replaces any
        // stale one.
        if (dialog == null) {
            dialog = new LoadingDialog(context);
            dialogs.put(key, new WeakReference<>(dialog));
        }
        // Cancelable follows each call, so a reused dialog takes the latest setting.
        dialog.setCancelable(cancelable);
        // Showing only when hidden lets repeated calls update cancelable, view and timer without
        // showing the dialog a second time.
        if (!dialog.isShowing()) {
            dialog.show();
        }
        // A non-null view replaces the dialog's inflated layout.
        if (contentView != null && contentView != dialog.getContentView()) {
            dialog.setContentView(contentView);
        }
        if (delay > 0) {
            dialog.dismissDelayed(delay);
        }
    }

    public static LoadingDialog getDialog(String key) {
        // Returns null when the key is absent, when its reference is null, or when the dialog has
        // been collected.
        if (dialogs.containsKey(key)) {
            WeakReference<LoadingDialog> loadingDialogWeakReference = dialogs.get(key);
            return loadingDialogWeakReference != null ? loadingDialogWeakReference.get() : null;
        }
        return null;
    }

    public static void dismissAll() {
        // Dismisses every live dialog but keeps its entry. Entries whose dialog was collected are
        // removed through the iterator, because removing from the map directly inside this loop
        // would throw ConcurrentModificationException.
        Iterator<Map.Entry<String, WeakReference<LoadingDialog>>> iterator = dialogs.entrySet().iterator();
        while (iterator.hasNext()) {
            WeakReference<LoadingDialog> next = iterator.next().getValue();
            LoadingDialog loadingDialog = next.get();
            if (loadingDialog != null) {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            } else {
                iterator.remove();
            }
        }
    }

    public static void dismissLoading(final Context context) {
        if (context == null) {
            return;
        }
        LoadingDialog loadingDialog = getDialog(context.toString());
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

}
