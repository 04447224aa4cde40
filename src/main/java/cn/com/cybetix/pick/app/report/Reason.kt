/*
 * A JSON-serializable report reason with a display name, a toast text and an integer type.
 */
package cn.com.cybetix.pick.app.report

import app.json.JsonSerializable

data class Reason(
    val name: String,
    val toast: String,
    val type: Int
) : JsonSerializable
