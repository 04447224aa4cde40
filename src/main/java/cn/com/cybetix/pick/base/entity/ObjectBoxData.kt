package cn.com.cybetix.pick.base.entity

import app.db.BoxStoreManager
import app.json.JsonSerializable

import io.objectbox.query.QueryBuilder

abstract class ObjectBoxData : JsonSerializable {

    abstract var objectId: Long

    /**
     * Does nothing when no box store is available.
     */
    fun insertOrUpdate() {
        // A positive id is taken as already stored. Zero or less first looks for a stored match
        // through addUpdateCondition, so the entity overwrites it rather than adding a duplicate.
        if (objectId > 0) {
            BoxStoreManager.getBoxStore()?.boxFor(javaClass)?.put(this)
        } else {
            val builder = BoxStoreManager.getBoxStore()?.boxFor(javaClass)?.query()
            if (builder != null) {
                addUpdateCondition(builder)
                // Reuse the id of an already stored entity that matches the update condition
                val obj = builder.build().findFirst()
                if (obj != null) objectId = obj.objectId
                // Save failures are printed and then passed on to the caller.
                try {
                    BoxStoreManager.getBoxStore()?.boxFor(javaClass)?.put(this)
                } catch (e: Exception) {
                    e.printStackTrace()
                    throw e
                }
            }
        }
    }

    abstract fun addUpdateCondition(queryBuilder: QueryBuilder<ObjectBoxData>)
}
