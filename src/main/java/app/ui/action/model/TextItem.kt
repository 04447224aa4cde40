/*
 * Holds an optional string-resource title, a count defaulting to 0, an optional label and a
 * mutable note.
 */
package app.ui.action.model

import androidx.annotation.StringRes

class TextItem(
    @StringRes val titleRes: Int? = null,
    val count: Int = 0,
    val label: String? = null,
    var note: String? = null
)
