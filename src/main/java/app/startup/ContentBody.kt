package app.startup

/**
 * JSON body of the web page's copytext call: the text to copy.
 */
class ContentBody(val content: String? = null)
