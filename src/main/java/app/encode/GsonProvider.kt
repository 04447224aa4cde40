package app.encode

import com.google.gson.Gson
import com.google.gson.GsonBuilder

/**
 * The shared Gson instances.
 */
object GsonProvider {

    val gson: Gson = Gson()

    /** Writes indented JSON; reads like [gson]. */
    val prettyGson: Gson = GsonBuilder().setPrettyPrinting().create()

    fun gson(): Gson = gson
}
