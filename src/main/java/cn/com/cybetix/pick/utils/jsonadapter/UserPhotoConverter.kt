/*
 * Lets ObjectBox store a list of UserPicVO as one JSON array string through JsonUtils, converting
 * both ways; null stays null in each direction.
 */
package cn.com.cybetix.pick.utils.jsonadapter

import app.util2.JsonUtils
import cn.com.cybetix.pick.app.profile.entity.UserPicVO
import io.objectbox.converter.PropertyConverter

class UserPhotoConverter : PropertyConverter<List<UserPicVO>?, String?> {

    override fun convertToEntityProperty(databaseValue: String?): List<UserPicVO>? {
        return databaseValue?.let {
            JsonUtils.parseArray(it, UserPicVO::class.java)
        }
    }

    override fun convertToDatabaseValue(entityProperty: List<UserPicVO>?): String? {
        return entityProperty?.let { JsonUtils.toJson(it) }
    }
}
