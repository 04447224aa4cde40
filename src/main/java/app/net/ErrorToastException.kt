package app.net

import android.text.TextUtils

/**
 * 默认配置给用户看的异常
 */
class ErrorToastException(code: Int, error: String, toast: String) : RuntimeException(if (!TextUtils.isEmpty(toast)) toast else error)
