/*
 * Stores a Time as its getTime() long, both in fastjson and as an ObjectBox column, and every read
 * path rebuilds it with new Time(long). The class holds no state, so one instance can fill all
 * three roles.
 */
package cn.com.cybetix.pick.utils.jsonadapter;

import cn.com.cybetix.pick.app.setting.data.Time;

import com.alibaba.fastjson.parser.DefaultJSONParser;
import com.alibaba.fastjson.parser.JSONToken;
import com.alibaba.fastjson.parser.deserializer.ObjectDeserializer;
import com.alibaba.fastjson.serializer.JSONSerializer;
import com.alibaba.fastjson.serializer.ObjectSerializer;

import io.objectbox.converter.PropertyConverter;

import java.io.IOException;
import java.lang.reflect.Type;

public class TimeFormatAdapter implements PropertyConverter<Time, Long>, ObjectSerializer, ObjectDeserializer {


    @Override
    public void write(JSONSerializer serializer, Object object, Object fieldName, Type fieldType, int features) throws IOException {
        if (object == null) {
            serializer.getWriter().writeNull();
            return;
        }
        if (object instanceof Time) {
            // A null value becomes JSON null, and any object that is not a Time writes nothing.
            serializer.write(Long.valueOf(((Time) object).getTime()));
        }
    }

    @Override
    public int getFastMatchToken() {
        return 0;
    }

    @Override
    public Time deserialze(DefaultJSONParser parser, Type fieldType, Object fieldName) {
        // Reads the current token as a number. nextToken with COMMA hints to the lexer that a
        // comma is expected next, as inside an object.
        long time = parser.getLexer().longValue();
        parser.getLexer().nextToken(JSONToken.COMMA);
        return new Time(time);
    }


    @Override
    public Long convertToDatabaseValue(Time time) {
        return time.getTime();
    }

    @Override
    public Time convertToEntityProperty(Long databaseValue) {
        // Unboxes the column value, so it expects a non-null Long; for example, 1000L becomes new
        // Time(1000).
        return new Time(databaseValue.longValue());
    }
}
