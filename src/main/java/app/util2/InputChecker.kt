package app.util2

/**
 * Checks user names typed by the user.
 */
object InputChecker {

    /** Letters of any script, digits, underscore and space. */
    private val allowed = Regex("[\\p{L}\\p{N}_ ]+")

    /** True for a name with any character outside letters, digits, underscore and space. */
    @JvmStatic
    fun isInvalid(text: CharSequence?): Boolean {
        return !text.isNullOrEmpty() && !allowed.matches(text)
    }

    object Validator {
        /** As its caller reads it: true when the name breaks the rule (the edit screen then shows its error). */
        @JvmStatic
        fun isValid(text: String): Boolean = isInvalid(text)
    }
}
