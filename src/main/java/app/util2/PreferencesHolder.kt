package app.util2

import android.content.Context
import android.content.SharedPreferences
import cn.com.cybetix.pick.utils.AppUtils

object PreferencesHolder {

    /** The object itself, for callers that reach it as `PreferencesHolder.instance`. */
    @JvmField
    val instance: PreferencesHolder = this

    /**
     * 以私有模式打开指定名称的 [SharedPreferences]
     *
     * @see[Context.getSharedPreferences]
     *
     * @param[fileName] 文件名称
     *
     */
    fun openPreferences(fileName: String): SharedPreferences {
        // The application context from AppUtils is used, so callers need no Context. The same
        // fileName always maps to the same preferences file.
        return AppUtils.getApp().getSharedPreferences(fileName, Context.MODE_PRIVATE)
    }
}
