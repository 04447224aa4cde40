/*
 * Converts SDColor values to and from one string for fastjson and ObjectBox. JSON output and the
 * database column both hold the string from getOrginColor, and both read paths rebuild the color
 * with SDColor.Companion.parseColor. One instance can serve as fastjson serializer, fastjson
 * deserializer and ObjectBox property converter, because it keeps no state between calls.
 */
package cn.com.cybetix.pick.utils.jsonadapter;

import cn.com.cybetix.pick.app.pick.SDColor;

import com.alibaba.fastjson.parser.DefaultJSONParser;
import com.alibaba.fastjson.parser.deserializer.ObjectDeserializer;
import com.alibaba.fastjson.serializer.JSONSerializer;
import com.alibaba.fastjson.serializer.ObjectSerializer;

import io.objectbox.converter.PropertyConverter;

import java.io.IOException;
import java.lang.reflect.Type;

public class SdColorFormatAdapter implements ObjectSerializer, ObjectDeserializer, PropertyConverter<SDColor, String> {

    @Override
    public void write(JSONSerializer serializer, Object object, Object fieldName, Type fieldType, int features) throws IOException {

        // A null value is written as JSON null, and any object that is not an SDColor produces no
        // output.
        if (object == null) {
            serializer.getWriter().writeNull();
            return;
        }
        if (object instanceof SDColor) {
            serializer.write(((SDColor) object).getOrginColor());
        }
    }

    /**
     * Expects a non-null color. The database stores the same string the JSON side writes, so a
     * value can move between the two formats unchanged.
     */
    @Override
    public String convertToDatabaseValue(SDColor sdColor) {
        return sdColor.getOrginColor();
    }

    @Override
    public SDColor convertToEntityProperty(String orgin) {
        return SDColor.Companion.parseColor(orgin);
    }

    @Override
    public int getFastMatchToken() {
        return 0;
    }

    @Override
    public SDColor deserialze(DefaultJSONParser parser, Type fieldType, Object fieldName) {

        // Reads the current token as a string and leaves all interpretation to
        // SDColor.Companion.parseColor.
        String orgin = parser.getLexer().stringVal();
        // Moves the lexer past the string so parsing continues with the token after this field.
        parser.getLexer().nextToken();

        return SDColor.Companion.parseColor(orgin);
    }
}
