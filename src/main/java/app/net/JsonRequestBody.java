/*
 * Request body that sends a stored JSON string as UTF-8 under a JSON content type;
 * SignatureInterceptor recognises this type, reads its fields for signing and rebuilds it with
 * common parameters added.
 */
package app.net;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;
import okio.ByteString;

/**
 * json格式的请求体
 */

public class JsonRequestBody extends RequestBody {
    public static final MediaType jsonMediaType = MediaType.parse("application/json; charset=utf-8");

    /**
     * Read directly by SignatureInterceptor and encoded afresh on each writeTo, so a change made
     * before sending takes effect.
     */
    public String json;

    public JsonRequestBody(String json) {
        this.json = json;
    }

    @Override
    public MediaType contentType() {
        return jsonMediaType;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        sink.write(ByteString.encodeUtf8(json));
    }
}
