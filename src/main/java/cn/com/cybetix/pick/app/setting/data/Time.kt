/*
 * Wraps an epoch-millisecond timestamp so it can be parceled, stored by ObjectBox as a Long
 * through TimeConverter, and formatted for display. date and timeFormatOnTagBar are computed once,
 * on first use. formatTime keeps the last pattern and its result in two mutable fields. Because
 * this is a data class with only time in its primary constructor, equals and hashCode ignore those
 * cached fields.
 */
package cn.com.cybetix.pick.app.setting.data

import android.os.Parcel
import android.os.Parcelable

import cn.com.cybetix.pick.base.entity.ParcelizeEntity

import io.objectbox.converter.PropertyConverter

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

data class Time constructor(
        val time: Long
) : ParcelizeEntity {
    /**
     * A null date falls back to the current time.
     */
    constructor(date: Date?) : this(date?.time ?: System.currentTimeMillis())

    val date: Date by lazy {
        Date(time)
    }

    /**
     * this is value of [date] format with "yyyy-MM-dd EE"<br/>
     */
    val timeFormatOnTagBar: String by lazy {
        // Locale.ENGLISH keeps the EE weekday abbreviation in English whatever the device locale,
        // unlike formatTime, which uses the default locale.
        SimpleDateFormat(FORMAT_SODA_DATE_FORMAT, Locale.ENGLISH).format(date)
    }

    var format: String? = null
    var timeFormat: String? = null

    fun formatTime(format: String): String? {
        // A repeat call with the same pattern returns the cached string, so formatting runs only
        // when the pattern changes.
        if (format == this.format) return timeFormat
        this.format = format
        return SimpleDateFormat(format, Locale.getDefault()).format(date).also {
            this.timeFormat = it
        }
    }

    fun isEquals(time: Time?): Boolean {
        return if (null == time) {
            false
        } else {
            this.time == time.time
        }
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(time)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Time> = TimeCreator

        const val FORMAT_TIME = "HH:mm"
        const val FORMAT_DATE = "yyyy-MM-dd"
        /**
         * Expands to "yyyy-MM-dd HH:mm:ss".
         */
        const val FORMAT_ALL_DATE = "$FORMAT_DATE $FORMAT_TIME:ss"
        const val FORMAT_SODA_DATE_FORMAT = "$FORMAT_DATE EE"
    }

    class TimeConverter : PropertyConverter<Time, Long> {

        override fun convertToEntityProperty(databaseValue: Long?): Time? {
            // A null column value throws a NullPointerException here rather than yielding a null
            // Time.
            return Time(databaseValue!!)
        }

        override fun convertToDatabaseValue(entityProperty: Time): Long? {
            return entityProperty.time
        }

    }

    /**
     * The no-argument form stamps the current time.
     */
    constructor() : this(System.currentTimeMillis())
}

private object TimeCreator : Parcelable.Creator<Time> {
    override fun createFromParcel(parcel: Parcel): Time {
        return Time(parcel.readLong())
    }

    override fun newArray(size: Int): Array<Time?> {
        return arrayOfNulls(size)
    }

}
