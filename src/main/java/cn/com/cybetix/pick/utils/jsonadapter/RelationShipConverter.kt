/*
 * Lets ObjectBox store a Relationship property as a JSON string through JsonUtils, converting both
 * ways; null on either side maps to null without calling JsonUtils.
 */
package cn.com.cybetix.pick.utils.jsonadapter

import cn.com.cybetix.pick.app.account.entity.Relationship
import app.util2.JsonUtils
import io.objectbox.converter.PropertyConverter

class RelationShipConverter :
    PropertyConverter<Relationship?, String?> {

    override fun convertToEntityProperty(databaseValue: String?): Relationship? {
      return databaseValue?.let {
          JsonUtils.parseObject(it, Relationship::class.java)
      }
    }

    override fun convertToDatabaseValue(entityProperty: Relationship?): String? {
      return entityProperty?.let { JsonUtils.toJson(it) }
    }
}
