/*
 * Runtime exception whose message is the toast when non-empty, else the server message;
 * ErrorHandler logs out on it.
 */
package app.net;

import android.text.TextUtils;

/**
 * 会话过期错误
 */

public class SessionExpiredException extends RuntimeException {
    public SessionExpiredException(int code, String message, String toast) {
        super(TextUtils.isEmpty(toast) ? message : toast);
    }
}
