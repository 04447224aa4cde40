/*
 * A generic response envelope mapped by fastjson, holding paging counts, a status, a payload of
 * type T and extra info of type E; the status and payload also accept alternate key names.
 */
package cn.com.cybetix.pick.base.entity

import com.alibaba.fastjson.annotation.JSONField

import app.json.JsonSerializable

open class BaseResponse<T, E> constructor(
    @param:JSONField(name = "next_page") open val nextPage: Int,
    @param:JSONField(name = "total_count") open val totalCount: Int,
    @field:JSONField(alternateNames = ["opStatus", "status"])
    private var opStatus: Status?,
    @field:JSONField(alternateNames = ["result", "results"]) open var data: T?,
    @param:JSONField(name = "extra_info") open val extraInfo: E?,
    open val toast: String?
) : JsonSerializable {

    /**
     * Never null: a missing status becomes code -1 with an empty errMsg.
     */
    public val status: Status
        get() = opStatus ?: Status(-1, "")

    class Status(val code: Int, val errMsg: String?, var message: String? = null)
        : JsonSerializable
}
