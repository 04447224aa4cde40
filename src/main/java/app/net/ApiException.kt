/*
 * A server-side error that keeps the numeric code; its message is the toast text if that is
 * non-empty, otherwise the raw error.
 */
package app.net

import android.text.TextUtils

class ApiException(
    val code: Int,
    val error: String?,
    val toast: String?)
    : RuntimeException(if (TextUtils.isEmpty(toast)) error else toast) {

    companion object
}
