/*
 * Rx consumer that toasts the received string, or a fixed message if the string is empty.
 */
package app.pick.report;

import android.text.TextUtils;

import app.util2.ToastUtils;

import io.reactivex.functions.Consumer;

public final class ReportResultConsumer<T> implements Consumer<String> {
    public static final ReportResultConsumer INSTANCE = new ReportResultConsumer<>();

    @Override
    public final void accept(String it) {
        // TextUtils.isEmpty counts null as empty, so a null result also shows the fixed message.
        if (TextUtils.isEmpty(it)) {
            ToastUtils.showFormat("举报成功", new Object[0]);
        } else {
            // The text is the format pattern itself, with an empty argument array.
            ToastUtils.showFormat(it, new Object[0]);
        }

    }

    public ReportResultConsumer() {
    }
}
