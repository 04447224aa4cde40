/*
 * Runtime exception whose getMessage() is the toast when non-empty, else the message; the message
 * field keeps the raw text for ErrorHandler's dialog, and the code is dropped.
 */
package app.net;

import android.text.TextUtils;

/**
 * 对话框错误异常类
 * <p>
 */

public class DialogException extends RuntimeException {
    public final String message;

    public DialogException(int code, String message, String toast) {
        super(TextUtils.isEmpty(toast) ? message : toast);
        this.message = message;
    }

}
