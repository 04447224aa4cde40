/*
 * Pairs a URL with a key that defaults to a fresh random UUID, so two beans with the same URL are
 * equal only when their keys match.
 */
package app.util2

import java.util.UUID

class UrlBean(val url: String?, val key: String? = UUID.randomUUID().toString()) {
    override fun equals(other: Any?): Boolean {
        return this === other ||
                (other is UrlBean && url == other.url && key == other.key)
    }

    override fun hashCode(): Int {
        var result = url?.hashCode() ?: 0
        result = 31 * result + (key?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "UrlBean(url=$url, ket=$key)"
    }
}
