/*
 * Specializes BaseResponse with EmptyObject as the extra-info type, adds an optional
 * maxResourceId, and maps the status parameter to the "opStatus" JSON key.
 */
package cn.com.cybetix.pick.base.entity

import com.alibaba.fastjson.annotation.JSONField

open class AllResponse<T> constructor(nextPage: Int, totalCount: Int, @param:JSONField(name = "opStatus") opStatus: BaseResponse.Status?,
                                 data: T?, extraInfo: EmptyObject?, public val maxResourceId: Long? = null,
                                 override val toast: String?)
    : BaseResponse<T, EmptyObject?>(nextPage, totalCount, opStatus, data, extraInfo, toast)
