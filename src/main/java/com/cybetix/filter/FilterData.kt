/*
 * Describes a filter; its logo path points to icon.png inside the asset folder
 * filter/<chineseName>.
 */
package com.cybetix.filter

import app.json.JsonSerializable
import java.util.ArrayList

class FilterData(
    val images: ArrayList<String>?,
    val fragment: String?,
    val name: String,
    val chineseName: String
) : JsonSerializable {
    val logo: String
        get() = "file:///android_asset/filter/$chineseName/icon.png"
}
