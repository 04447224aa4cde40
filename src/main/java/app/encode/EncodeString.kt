/*
 * Wraps a string in a value type whose equality, hash code and text form depend only on the
 * wrapped string.
 */
package app.encode

class EncodeString(val string: String) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is EncodeString) return false

        if (string != other.string) return false

        return true
    }

    override fun hashCode(): Int {
        return string.hashCode()
    }

    override fun toString(): String {
        return "EncodeString(string=$string)"
    }
}
