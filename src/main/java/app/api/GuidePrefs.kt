/*
 * Keeps one-time UI guide state in the "soda_param" preferences file and also submits user
 * feedback. Three boolean flags record whether the friend, profile and rank guides have been
 * shown, and resetGuides clears all three. A separate integer counter limits the load-more guide
 * to ten showings. sendFeedback calls the feedback API through RetrofitManager and maps the
 * response to its toast text.
 */
package app.api

import android.content.SharedPreferences
import app.net.RetrofitManager
import app.util2.PreferencesHolder
import cn.com.cybetix.pick.sys.model.FeedbackResponse
import io.reactivex.Observable
import io.reactivex.functions.Function

object GuidePrefs {

    /**
     * Reads false until something is written. The setter uses apply, so the write is queued to
     * disk asynchronously.
     */
    var isFriendGuideShown: Boolean
        get() = prefs.getBoolean(KEY_IS_SHOW_FRIEND_GUIDE, false)
        set(value) {
            prefs.edit().putBoolean(KEY_IS_SHOW_FRIEND_GUIDE, value).apply()
        }

    var isProfileGuideShown: Boolean
        get() = prefs.getBoolean(KEY_IS_SHOW_PROFILE_GUIDE, false)
        set(value) {
            prefs.edit().putBoolean(KEY_IS_SHOW_PROFILE_GUIDE, value).apply()
        }

    var isRankGuideShown: Boolean
        get() = prefs.getBoolean(KEY_IS_SHOW_RANK_GUIDE, false)
        set(value) {
            prefs.edit().putBoolean(KEY_IS_SHOW_RANK_GUIDE, value).apply()
        }

    /**
     * Uses a single editor, so the three flags are cleared in one apply rather than three.
     */
    fun resetGuides() {
        prefs.edit()
            .putBoolean(KEY_IS_SHOW_FRIEND_GUIDE, false)
            .putBoolean(KEY_IS_SHOW_PROFILE_GUIDE, false)
            .putBoolean(KEY_IS_SHOW_RANK_GUIDE, false)
            .apply()
    }

    /**
     * Each access calls openPreferences again, because this getter caches nothing.
     */
    val prefs: SharedPreferences get() = PreferencesHolder.openPreferences("soda_param")

    private const val KEY_IS_SHOW_FRIEND_GUIDE = "key_is_show_friend_guide"
    private const val KEY_IS_SHOW_PROFILE_GUIDE = "key_is_show_profile_guide"
    private const val KEY_IS_SHOW_RANK_GUIDE = "key_is_show_rank_guide"

    /**
     * Stays true while fewer than ten increments are stored. For example, a stored count of 9
     * gives true, and after the next increment the count is 10, which gives false.
     */
    val shouldShowLoadMoreGuide: Boolean
        get() = prefs.getInt(KEY_IS_SHOW_LOAD_MORE_GUIDE, 0) < 10

    /**
     * Reads the stored count and writes count + 1 back, so a missing key goes from 0 to 1.
     */
    fun incrementLoadMoreGuideCount() {
        val count = prefs.getInt(KEY_IS_SHOW_LOAD_MORE_GUIDE, 0)
        prefs
            .edit()
            .putInt(KEY_IS_SHOW_LOAD_MORE_GUIDE, count + 1)
            .apply()
    }

    private const val KEY_IS_SHOW_LOAD_MORE_GUIDE = "key_is_show_load_mord_guide"

    /**
     * A new service is built on every call, and the returned Observable does nothing until it is
     * subscribed.
     */
    fun sendFeedback(content: String, contact: String): Observable<String> = RetrofitManager.buildService(FeedbackApi::class.java)
        .submitFeedback(content, contact)
        .map(FeedbackToastMapper)

    /**
     * A response with a null toast is mapped to an empty string, so subscribers never receive
     * null.
     */
    private object FeedbackToastMapper : Function<FeedbackResponse, String> {
        override fun apply(feedbackResponse: FeedbackResponse): String {
            return feedbackResponse.toast ?: ""
        }
    }
}
