/*
 * OkHttp interceptor that adds common client parameters to GET and POST requests and, when an
 * access token is set, an HMAC-SHA1 signature over all their parameters. intercept picks a builder
 * that matches the request: the URL query, a form, a multipart or a JSON body. signRequest
 * collects query, body and common parameters through collectParams and appends them through
 * appendParams. It then signs the sorted, encoded query string with the token's MD5 as key and
 * appends the result as sig. The token, set by RetrofitManager.updateToken, is also sent as an
 * accessToken header.
 */
package app.net;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import cn.com.cybetix.pick.utils.AppUtils;

import com.alibaba.fastjson.JSONObject;

import app.util2.AppInitializer;
import app.util2.JsonUtils;
import app.util2.Md5Utils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.SignatureException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;

/**
 * 网络请求签名处理 OkHttp3 拦截器
 */

public class SignatureInterceptor implements Interceptor {

    /**
     * Compares whole encoded "key=value" strings in plain character order, so "a=2" sorts before
     * "a_b=1" because '=' (61) is below '_' (95).
     */
    public static final Comparator keyComparator = new Comparator<String>() {

        //排序
        @Override
        public int compare(String s, String s2) {
            return s.compareTo(s2);
        }
    };

    /**
     * Captured once when the class loads and reused for every request.
     */
    public static final String sdkVersion = String.valueOf(Build.VERSION.SDK_INT);

    public static final String deviceModel = AppInitializer.getDeviceModel();

    /**
     * Cached after the first non-empty lookup; while empty, buildCommonParams tries the lookup
     * again on each request.
     */
    public static String imei = "";

    public static String androidId = "";

    /**
     * Volatile so a token set from another thread is seen by the next intercept.
     */
    public volatile String accessToken;

    public SignatureInterceptor() {

    }

    /**
     * 判断“参数名”及对应“参数值”是否不参与签名计算
     *
     * @param key 参数名
     */
    public static boolean isExcludedParam(String key) {

        // Only the multipart branch of collectParams checks these names; query, form and JSON
        // parameters with these names are still signed.
        return "sig".equals(key)
                || "localCrcs".equals(key)
                || "localCrc".equals(key)
                || "localExif".equals(key)
                || "localExifs".equals(key);
    }

    public static String urlEncode(String str) {

        try {
            // Turns Java's form encoding into percent-encoding: space becomes %20 instead of +, *
            // becomes %2A and ~ stays literal, so "a b*~" becomes "a%20b%2A~"; a literal + was
            // already encoded as %2B and is untouched.
            return URLEncoder.encode(str, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return str;
    }

    public void setAccessToken(String token) {
        accessToken = token;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {

        Request request = chain.request();
        String method = request.method();
        // Read once, so the header and the signature in this request use the same token even if
        // another thread changes it meanwhile.
        String accessToken = this.accessToken;

        Request.Builder newRequestBuilder = null;
        // The URL builder keeps the original query, so only the common parameters and sig are
        // added to it.
        if ("GET".equals(method)) {
            HttpUrl.Builder newUrlBuilder = request.url().newBuilder();
            signRequest(request, accessToken, newUrlBuilder);
            newRequestBuilder = request.newBuilder().url(newUrlBuilder.build());
        } else if ("POST".equals(method)) {
            RequestBody requestBody = request.body();
            if (requestBody instanceof FormBody) {
                // A fresh form receives every collected parameter, original fields plus common
                // ones, and then sig, replacing the old body.
                FormBody.Builder newFormBodyBuilder = new FormBody.Builder();
                signRequest(request, accessToken, newFormBodyBuilder);
                newRequestBuilder = request.newBuilder()
                        .post(newFormBodyBuilder.build());
            } else if (requestBody instanceof MultipartBody) {
                // The rebuilt body is forced to form-data and gets the common parameters first,
                // then the original parts including files, then sig.
                MultipartBody.Builder newMultipartBodyBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
                MultipartBody multipartBody = (MultipartBody) requestBody;
                signRequest(request, accessToken, newMultipartBodyBuilder);
                newRequestBuilder = request.newBuilder()
                        .post(newMultipartBodyBuilder.build());
            } else if (requestBody instanceof JsonRequestBody) {
                // The JSON body is rebuilt from the collected string map, so every value, numbers
                // included, is sent as a string.
                JSONObject newBodyContent = new JSONObject();
                signRequest(request, accessToken, newBodyContent);
                newRequestBuilder = request.newBuilder()
                        .post(new JsonRequestBody(newBodyContent.toJSONString()));
            } else {
                // 其它类型请求体使用Multipart形式请求
                MultipartBody.Builder newMultipartBodyBuilder = new MultipartBody.Builder();
                // Other body types yield no parameters in collectParams, so this multipart body,
                // of the builder's default type, carries only the query and common parameters plus
                // sig.
                signRequest(request, accessToken, newMultipartBodyBuilder);
                newRequestBuilder = request.newBuilder()
                        .post(newMultipartBodyBuilder.build());
            }
        }

        // Methods other than GET and POST pass through with no parameters, header or sig added.
        if (newRequestBuilder != null) {
            if (accessToken != null) {
                // Without a token the request still gets the common parameters, but neither this
                // header nor sig.
                newRequestBuilder.addHeader("accessToken", accessToken);
            }
            request = newRequestBuilder.build();
        }

        return chain.proceed(request);
    }

    /**
     * 收集所有参数用于计算签名值
     *
     * @param request Http请求体
     * @param commonParamas 公共参数集合（可为null）
     */
    public static IdentityHashMap<String, String> collectParams(Request request,
                                                                @Nullable LinkedHashMap<String, String> commonParamas) {

        // Keys are compared by reference, so a repeated name such as two "id" parameters with
        // different values stays as two entries.
        IdentityHashMap<String, String> paramsMap = new IdentityHashMap<>();
        HttpUrl httpUrl = request.url();

        // 如果是路径携带的参数，抽取出来
        if (httpUrl != null) {
            // Order of collection does not matter for the signature, because buildQueryString
            // sorts before signing.
            int count = httpUrl.querySize();
            for (int i = 0; i < count; i++) {
                String key = httpUrl.queryParameterName(i);
                String value = httpUrl.queryParameterValue(i);

                if (key != null) {
                    putParam(paramsMap, key, value);
                }
            }
        }

        // 请求体携带的参数，抽取出来
        RequestBody requestBody = request.body();
        if (requestBody != null) {
            if (requestBody instanceof FormBody) {
                FormBody formBody = (FormBody) requestBody;
                int count = formBody.size();
                for (int i = 0; i < count; i++) {
                    putParam(paramsMap, formBody.name(i), formBody.value(i));
                }
            } else if (requestBody instanceof MultipartBody) {
                MultipartBody multipartBody = (MultipartBody) requestBody;
                for (int i = 0; i < multipartBody.size(); i++) {

                    MultipartBody.Part part = multipartBody.part(i);
                    if (part == null) {
                        continue;
                    }
                    // Parts without headers are skipped, since their name cannot be read.
                    if (part.headers() == null || part.headers().size() <= 0) {
                        continue;
                    }

                    // addFormDataPart gives a part a Content-Disposition header such as form-data;
                    // name="title", which is the first header read here.
                    String key = part.headers().value(0);//Content-Disposition
                    // File parts are left out of the signature but still sent, because
                    // appendParams copies every original part.
                    if (key.contains("; filename=")) {
                        continue;
                    }
                    // Strips the prefix and quotes, so form-data; name="title" becomes title.
                    key = key.replace("form-data; name=", "").replace("\"", "");
                    // Excluded parts are still sent unchanged; they are only kept out of the
                    // signature.
                    if (isExcludedParam(key)) {
                        continue;
                    }

                    // The whole part body is read into memory as UTF-8 so it can be signed.
                    putParam(paramsMap, key, bodyToString(part.body()));
                }
            } else if (requestBody instanceof JsonRequestBody) {//json
                String jsonBody = ((JsonRequestBody) requestBody).json;
                if (jsonBody != null) {
                    // JSON fields are added with putAll rather than putParam, as the string map
                    // JsonUtils produces.
                    paramsMap.putAll(JsonUtils.INSTANCE.toStringMap(jsonBody));
                }
            }
        }

        // 增加“公共参数集合”（主要包含客户端信息）
        if (commonParamas != null) {
            // Common parameters are added last; since keys are compared by reference, a request
            // field with the same name, such as ts, may sit beside the common one rather than be
            // replaced.
            paramsMap.putAll(commonParamas);
        }

        return paramsMap;
    }

    public static void putParam(IdentityHashMap<String, String> paramsMap, String key, String value) {

        if (paramsMap == null || key == null) {
            return;
        }

        if (paramsMap.containsKey(key)) {

            // A repeated name with a null value, or the same value as the first entry, is dropped;
            // a=1&a=1 keeps one entry, and a=1&a=2 keeps two.
            if (value == null || value.equals(paramsMap.get(key))) {
                return;
            }

            // A new String object is a distinct reference, so IdentityHashMap stores it as a
            // separate key.
            String newKey = new String(key);
            paramsMap.put(newKey, value);
        } else {

            paramsMap.put(key, value);
        }
    }

    public static String buildQueryString(Map<String, String> params) {

        // Keys and values are encoded before sorting, so the order follows the encoded text.
        List<String> urlParams = new ArrayList<>();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            urlParams.add(urlEncode(entry.getKey()) + "=" + urlEncode(entry.getValue()));
        }
        Collections.sort(urlParams, keyComparator);

        StringBuilder queryString = new StringBuilder();
        for (String param : urlParams) {

            queryString.append(param).append("&");
        }

        // Drops the trailing '&'; an empty map gives an empty string, because lastIndexOf returns
        // -1.
        int lastIndex = queryString.lastIndexOf("&");
        if (lastIndex > 0) {
            queryString.deleteCharAt(lastIndex);
        }

        return queryString.toString();
    }

    /**
     * 生成签名sig需要的数据， 使用HMAC-SHA1签名方法生成sig数据
     *
     * @param secretKey 签名密钥
     * @param baseString 签名的原文内容，注意编码
     * @return 十六进制的签名结果，失败时为空字符串
     */
    public static synchronized String hmacSha1(String secretKey, String baseString) {

        // Stays empty if any step fails; the exception is only printed, and the empty string is
        // returned.
        String result = "";
        SecretKeySpec key;
        try {
            // Both getBytes calls use the platform default charset, which is UTF-8 on Android.
            key = new SecretKeySpec(secretKey.getBytes(), "HmacSHA1");
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(key);

            // 计算 HMAC 值
            byte[] hmacBytes = mac.doFinal(baseString.getBytes());

            StringBuilder sb = new StringBuilder();
            for (byte b : hmacBytes) {
                // Two lowercase hex digits per byte, so the 20 HMAC-SHA1 bytes give 40 characters;
                // a negative byte such as -1 prints as ff.
                sb.append(String.format("%02x", b));
            }
            result = sb.toString();
        } catch (Exception e) {

            try {
                throw new SignatureException("Failed to generate HMAC : " + e.getMessage());
            } catch (SignatureException e1) {
                e1.printStackTrace();
            }
        }

        return result;
    }

    public static String bodyToString(final RequestBody request) {
        try {
            // Writes the body into an in-memory buffer and reads it back as UTF-8; a null body or
            // a write failure yields an empty string.
            final Buffer buffer = new Buffer();
            if (request != null) {
                request.writeTo(buffer);
                return buffer.readUtf8();
            }
        } catch (final IOException e) {
        }

        return "";
    }

    /**
     * 构造通用参数
     */
    public static LinkedHashMap<String, String> buildCommonParams() {

        try {

            // Looked up on every request until a non-empty id is found, then kept in the static
            // field.
            if (TextUtils.isEmpty(androidId)) {
                androidId = AppInitializer.getAndroidId(AppUtils.getApplication());
            }

            if (TextUtils.isEmpty(imei)) {
                // The IMEI is read only when READ_PHONE_STATE is granted; otherwise it stays empty
                // and is tried again on the next request.
                if (ContextCompat.checkSelfPermission(AppUtils.getApplication(), Manifest.permission.READ_PHONE_STATE)
                        == PackageManager.PERMISSION_GRANTED) {

                    imei = AppInitializer.getImei(AppUtils.getApplication());
                }
            }
        } catch (Exception e) {
            // Lookup failures are printed and leave the ids unchanged, so the request still
            // proceeds.
            e.printStackTrace();
        }


        // Epoch milliseconds plus 10, so a clock reading of 1000 gives "1010".
        String ts = String.valueOf(System.currentTimeMillis() + 10);

        // LinkedHashMap keeps this insertion order when the parameters are appended to the
        // request.
        LinkedHashMap<String, String> commonParamsMap = new LinkedHashMap<>();
        commonParamsMap.put("platform", "android");
        commonParamsMap.put("os_ver", sdkVersion);
        commonParamsMap.put("device_model", deviceModel);
        commonParamsMap.put("app_ver", "1.0.5");
        commonParamsMap.put("sig_ver", "1.0");
        commonParamsMap.put("ts", ts);
        // loginImei falls back to the Android id when the IMEI is empty and may itself be empty;
        // android_id is sent only when non-empty.
        if (!TextUtils.isEmpty(imei)) {
            commonParamsMap.put("loginImei", imei);
        } else {
            commonParamsMap.put("loginImei", androidId);
        }
        if (!TextUtils.isEmpty(androidId)) {
            commonParamsMap.put("android_id", androidId);
        }

        return commonParamsMap;
    }

    /**
     * 对原始请求进行一些修正（按签名规则对请求参数进行签名，公共参数封装，等）
     *
     * @param request 原始的Http请求体
     * @param newRequestBuilder 接收参数的构造器
     */
    public static void signRequest(Request request, @Nullable String accessToken,
                                   @Nullable Object newRequestBuilder) {

        // With no builder, nothing is computed or added.
        if (newRequestBuilder == null) {
            return;
        }

        // Built once and used both for signing and for appending, so the ts that is sent equals
        // the ts that was signed.
        LinkedHashMap<String, String> commonParams = buildCommonParams();
        // 收集所有参与签名的参数
        IdentityHashMap<String, String> signedParamsMap = collectParams(request, commonParams);

        // 为请求附加参数
        if ("POST".equals(request.method())) {
            // For multipart, the original parts follow the common parameters in the new body.
            appendParams(newRequestBuilder, request.body() instanceof MultipartBody ? commonParams : signedParamsMap,
                    request.body() instanceof MultipartBody ? (MultipartBody) request.body() : null);
        } else {
            // A GET keeps its original query in the URL builder, so only the common parameters are
            // added.
            appendParams(newRequestBuilder, commonParams, null);
        }

        // Without a token, no sig is added and the request is sent unsigned.
        if (accessToken != null) {
            // 根据所有参与签名的参数，生成签名结果
            String sig = hmacSha1(Md5Utils.md5(accessToken), buildQueryString(signedParamsMap));
            // The key is the MD5 of the token, and the signed text is the sorted, encoded query of
            // every collected parameter; sig is appended afterwards, so it is never part of what
            // it signs.
            LinkedHashMap<String, String> sigParamsMap = new LinkedHashMap<>();
            sigParamsMap.put("sig", sig);
            appendParams(newRequestBuilder, sigParamsMap, null);
        }

    }

    /**
     * 为请求附加参数
     *
     * @param newRequestBuilder 接收参数的构造器
     * @param paramsMap 要附加的参数
     * @param originMultipartBody 原始的MultipartBody，如果没有就传null
     */
    public static void appendParams(Object newRequestBuilder, Map<String, String> paramsMap,
                                    MultipartBody originMultipartBody) {

        // Entries with a null key or null value are not added to the request.
        for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
            if (entry == null) {
                continue;
            }

            if (entry.getKey() == null) {
                continue;
            }

            if (entry.getValue() == null) {
                continue;
            }

            // Dispatches on the builder's type; a builder of any other type receives nothing.
            if (newRequestBuilder instanceof HttpUrl.Builder) {
                ((HttpUrl.Builder) newRequestBuilder).addQueryParameter(entry.getKey(), entry.getValue());
            } else if (newRequestBuilder instanceof FormBody.Builder) {
                ((FormBody.Builder) newRequestBuilder).add(entry.getKey(), entry.getValue());
            } else if (newRequestBuilder instanceof MultipartBody.Builder) {
                ((MultipartBody.Builder) newRequestBuilder).addFormDataPart(entry.getKey(), entry.getValue());
            } else if (newRequestBuilder instanceof JSONObject) {//json
                ((JSONObject) newRequestBuilder).put(entry.getKey(), entry.getValue());
            }
        }

        if (originMultipartBody == null) {
            return;
        }
        // The original parts, files included, are copied after the parameters just added and keep
        // their own headers.
        if (newRequestBuilder instanceof MultipartBody.Builder) {
            for (int i = 0; i < originMultipartBody.size(); i++) {
                ((MultipartBody.Builder) newRequestBuilder).addPart(originMultipartBody.part(i));
            }
        }
    }
}
