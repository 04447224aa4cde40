/*
 * Rx consumer that shows the received string as a toast, falling back to a fixed message when it
 * is empty.
 */
package app.pick.list.consumer;

import android.text.TextUtils;

import app.util2.ToastUtils;

import io.reactivex.functions.Consumer;

public final class ReportToastConsumer<T> implements Consumer<String> {
    public static final ReportToastConsumer INSTANCE = new ReportToastConsumer<>();

    @Override
    public final void accept(String it) {
        // TextUtils.isEmpty is true for both null and "", so either one takes the fallback text.
        if (TextUtils.isEmpty(it)) {
            ToastUtils.showFormat("举报成功", new Object[0]);
        } else {
            // The string is used as the format pattern with no arguments.
            ToastUtils.showFormat(it, new Object[0]);
        }

    }

    public ReportToastConsumer() {
    }
}
