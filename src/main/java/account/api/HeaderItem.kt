/*
 * Holds the title text for a section header in the country list.
 */
package account.api

class HeaderItem(
        val headerTie: String
)
