/*
 * Holds an error message for JSON serialization, plus an optional code and image path that only
 * the secondary constructors set.
 */
package co.com.cybetix.entity

import app.json.JsonSerializable

data class StoryErrorInfo constructor(
    val message: String
) : JsonSerializable {

    var code: String? = null

    var imagePath: String? = null

    constructor(message: String, code: String?) : this(message) {
        this.code = code
    }

    constructor(message: String, code: String, imagePath: String) : this(message, code) {
        this.imagePath = imagePath
    }

}
