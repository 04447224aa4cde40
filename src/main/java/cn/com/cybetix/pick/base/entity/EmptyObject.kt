/*
 * A serializable type with no fields, used by AllResponse as its extra-info type.
 */
package cn.com.cybetix.pick.base.entity

import app.json.JsonSerializable

class EmptyObject : JsonSerializable
