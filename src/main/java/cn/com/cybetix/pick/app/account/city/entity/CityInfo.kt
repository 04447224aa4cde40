/*
 * Describes a region for JSON mapping: country, province, city and area names with their codes,
 * plus a type flag for inside or outside. It can be built directly from an AMap location fix.
 */
package cn.com.cybetix.pick.app.account.city.entity

import com.alibaba.fastjson.annotation.JSONField
import com.amap.api.location.AMapLocation
import com.amap.api.location.CoordinateConverter

import app.json.JsonSerializable

data class CityInfo(
    @field:JSONField(alternateNames = ["country_region", "country"])
    val country: String?,
    @JSONField(name = "country_region_code")
    val countryCode: String?,
    val province: String?,
    @JSONField(name = "province_code")
    val provinceCode: String?,
    val city: String?,
    @JSONField(name = "city_code")
    val cityCode: String?,
    val area: String?,
    @JSONField(name = "area_code")
    val areaCode: String?,
    @JSONField(name = "search_type")
    val type: Int

) : JsonSerializable {

    /**
     * Compares only the country, province and city names, so codes, area and type are ignored. Two
     * nulls count as equal.
     */
    fun isSame(info: CityInfo): Boolean {
        if (info.country != country) {
            return false
        }
        if (info.province != province) {
            return false
        }
        if (info.city != city) {
            return false
        }
        return true
    }

    companion object {
        const val TYPE_IN = 1
        const val TYPE_OUT = 2

        /**
         * Fills the names from the fix and uses district as the area. cityCode is the only code
         * set; the other codes stay null.
         */
        fun fromLocation(location: AMapLocation): CityInfo {
            return CityInfo(location.country,
                null,
                location.province,
                null,
                location.city,
                location.cityCode,
                location.district,
                null,
                // locations covered by AMap data count as inside, all others as outside
                if (CoordinateConverter.isAMapDataAvailable(location.latitude, location.longitude)) {
                    TYPE_IN
                } else {
                    TYPE_OUT
                })
        }
    }
}
