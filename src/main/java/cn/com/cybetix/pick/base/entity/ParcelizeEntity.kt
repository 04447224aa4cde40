package cn.com.cybetix.pick.base.entity

import android.os.Parcelable

import app.json.JsonSerializable
import com.alibaba.fastjson.JSON

/**
 * Lets one entity be JSON-serialized and also passed in a Parcel.
 */
interface ParcelizeEntity : JsonSerializable, Parcelable {

    object JsonHelper {
        fun toJson(entity: Any?): String = JSON.toJSONString(entity)
    }
}

/**
 * The CREATOR of a @Parcelize class, which Kotlin code cannot name directly.
 */
@Suppress("UNCHECKED_CAST")
inline fun <reified T : Parcelable> parcelCreator(): Parcelable.Creator<T> =
    T::class.java.getField("CREATOR").get(null) as Parcelable.Creator<T>
