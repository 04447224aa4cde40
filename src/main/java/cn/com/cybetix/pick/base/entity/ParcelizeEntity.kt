package cn.com.cybetix.pick.base.entity

import android.os.Parcelable

import app.json.JsonSerializable

/**
 * Lets one entity be JSON-serialized and also passed in a Parcel.
 */
interface ParcelizeEntity : JsonSerializable, Parcelable
