package app.util2.jsonadapter;

import cn.com.cybetix.pick.app.route.entity.RouteActionBean;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.DefaultJSONParser;
import com.alibaba.fastjson.parser.JSONToken;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.parser.deserializer.ObjectDeserializer;

import java.lang.reflect.Type;

/**
 * Reads a route action given either as a JSON object or as a string that holds the object's JSON.
 */
public class RouteActionFormatAdapter implements ObjectDeserializer {

    /**
     * Without this adapter, so reading the bean itself does not come back here.
     */
    private static final ParserConfig beanConfig = new ParserConfig();

    @Override
    public RouteActionBean deserialze(DefaultJSONParser parser, Type fieldType, Object fieldName) {
        Object value = parser.parse();
        if (value == null) {
            return null;
        }
        String json = value instanceof String ? (String) value : JSON.toJSONString(value);
        if (json.isEmpty()) {
            return null;
        }
        return JSON.parseObject(json, RouteActionBean.class, beanConfig);
    }

    @Override
    public int getFastMatchToken() {
        return JSONToken.LBRACE;
    }
}
