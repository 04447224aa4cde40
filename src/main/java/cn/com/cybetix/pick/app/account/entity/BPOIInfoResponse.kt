/*
 * A paged response that carries a list of POIInfo results. Paging, status, results, extra info and
 * toast go to AllResponse, and cityInfo is read from attach_data.
 */
package cn.com.cybetix.pick.app.account.entity

import cn.com.cybetix.pick.app.account.city.entity.CityInfo
import cn.com.cybetix.pick.base.entity.AllResponse
import cn.com.cybetix.pick.base.entity.BaseResponse
import cn.com.cybetix.pick.base.entity.EmptyObject

import com.alibaba.fastjson.annotation.JSONField

class BPOIInfoResponse(
    @JSONField(name = "next_page")
    nextPage: Int,
    @JSONField(name = "total_count")
    totalCount: Int,
    @field:JSONField(alternateNames = ["opStatus", "status"])
    var opStatus: BaseResponse.Status?,
    results: List<POIInfo>?,
    @JSONField(name = "extra_info")
    extraInfo: EmptyObject?,
    @JSONField(name = "attach_data")
    val cityInfo: CityInfo?,
    override val toast: String?) : AllResponse<List<POIInfo>>(nextPage, totalCount, opStatus, results, extraInfo, toast = toast)
