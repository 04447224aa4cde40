package app.util2

import android.content.res.Resources
import cn.com.cybetix.pick.R
import java.util.Calendar

/**
 * Times shown in lists: relative to now for recent ones, as dates for older ones.
 */
object TimeFormatter {

    private const val MINUTE = 60 * 1000L
    private const val HOUR = 60 * MINUTE

    /**
     * "刚刚" within a minute, minutes or hours ago within the same day, "昨天" for yesterday, month
     * and day within the year, and the full date before that.
     */
    @JvmStatic
    fun format(resources: Resources, time: Long, now: Long): String {
        val diff = now - time
        val then = Calendar.getInstance().apply { timeInMillis = time }
        val today = Calendar.getInstance().apply { timeInMillis = now }
        val monthDay = resources.getString(R.string.format_month, then.get(Calendar.MONTH) + 1) +
                resources.getString(R.string.format_day, then.get(Calendar.DAY_OF_MONTH))
        return when {
            diff < MINUTE -> "刚刚"
            diff < HOUR -> "${diff / MINUTE}分钟前"
            sameDay(then, today) -> "${diff / HOUR}小时前"
            isYesterday(then, today) -> "昨天"
            then.get(Calendar.YEAR) == today.get(Calendar.YEAR) -> monthDay
            else -> resources.getString(R.string.format_year, then.get(Calendar.YEAR)) + monthDay
        }
    }

    /** "m:ss", or "h:mm:ss" from an hour on; negative durations count as 0. */
    @JvmStatic
    fun formatDuration(durationMillis: Long): String {
        val totalSeconds = Math.max(0L, durationMillis / 1000)
        val hours = totalSeconds / 3600
        val minutes = totalSeconds % 3600 / 60
        val seconds = totalSeconds % 60
        return if (hours > 0) {
            String.format("%d:%02d:%02d", hours, minutes, seconds)
        } else {
            String.format("%d:%02d", minutes, seconds)
        }
    }

    /** Whether the time falls on the current day. */
    @JvmStatic
    fun isToday(time: Long): Boolean {
        val then = Calendar.getInstance().apply { timeInMillis = time }
        return sameDay(then, Calendar.getInstance())
    }

    /** Whether the time falls in the current year. */
    @JvmStatic
    fun isThisYear(time: Long): Boolean {
        val then = Calendar.getInstance().apply { timeInMillis = time }
        return then.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR)
    }

    private fun sameDay(a: Calendar, b: Calendar): Boolean {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR)
    }

    private fun isYesterday(then: Calendar, today: Calendar): Boolean {
        val yesterday = (today.clone() as Calendar).apply { add(Calendar.DAY_OF_YEAR, -1) }
        return sameDay(then, yesterday)
    }
}
