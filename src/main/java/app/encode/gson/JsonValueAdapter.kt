/*
 * Lets Gson read any JSON value into a String field: scalars become their text, and objects and
 * arrays are parsed recursively into LinkedTreeMap and list trees and returned as their toString
 * form. For example, {"a":1} reads as "{a=1}". Writing puts the string back as a JSON string or
 * null, never as an object.
 */
package app.encode.gson

import com.google.gson.TypeAdapter
import com.google.gson.internal.LinkedTreeMap
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonToken.*
import com.google.gson.stream.JsonWriter

class JsonValueAdapter : TypeAdapter<String>() {
    override fun read(reader: JsonReader): String? {
        var result: String? = null
        when (reader.peek()) {
            NULL -> reader.nextNull()
            BOOLEAN -> result = reader.nextBoolean().toString()
            // nextString returns the number's literal text, so 1.50 stays "1.50" rather than
            // passing through a Double.
            NUMBER -> result = reader.nextString()
            STRING -> result = reader.nextString()
            // Objects and arrays are read fully and returned as their string form
            BEGIN_OBJECT -> result = readValue(reader)?.toString()
            BEGIN_ARRAY -> result = readValue(reader)?.toString()
            // Tokens that cannot start a value are not consumed, and the result stays null.
            END_DOCUMENT -> Unit
            END_OBJECT -> Unit
            END_ARRAY -> Unit
            NAME -> Unit
        }
        return result
    }

    /**
     * Recursive: arrays become lists with null elements dropped, numbers stay as text, and
     * booleans stay Boolean.
     */
    fun readValue(reader: JsonReader): Any? {
        when (reader.peek()) {
            BEGIN_ARRAY -> {
                val list = mutableListOf<Any>()
                reader.beginArray()
                while (reader.hasNext()) {
                    val nextItem = readValue(reader)
                    if (nextItem != null) {
                        list.add(nextItem)
                    }
                }
                reader.endArray()
                return list
            }
            BEGIN_OBJECT -> {
                return readMap(reader)
            }
            JsonToken.STRING -> return reader.nextString()
            NUMBER -> return reader.nextString()
            JsonToken.BOOLEAN -> return reader.nextBoolean()
            JsonToken.NULL -> {
                reader.nextNull()
                return null
            }
            else ->
                return null
        }
    }

    fun readMap(reader: JsonReader): Map<*, *> {
        // LinkedTreeMap keeps members in the order they were read, so toString lists them in
        // document order.
        val map = LinkedTreeMap<String, Any>()
        reader.beginObject()
        while (reader.hasNext()) {
            val name = reader.nextName()
            // Members whose value is a JSON null are dropped, as nulls inside arrays are.
            val value = readValue(reader)
            if (value != null) {
                map[name] = value
            }
        }
        reader.endObject()
        return map
    }

    override fun write(writer: JsonWriter, value: String?) {
        // A null field is written as JSON null rather than the text "null".
        if (value == null) {
            writer.nullValue()
            return
        }
        writer.value(value.toString())
    }
}
