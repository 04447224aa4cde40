// JSON helpers and the reply envelope of the stand-in backend (backend.BackendServer); replaces the app server's response layer.
package backend;

import com.alibaba.fastjson.JSONObject;

final class Json {

    private Json() {
    }

    /** An ordered object from key/value pairs; null values are left out. */
    static JSONObject o(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) {
            if (kv[i + 1] != null) o.put((String) kv[i], kv[i + 1]);
        }
        return o;
    }

    /** A route action as the client's RouteActionBean: destination, type and payload. */
    static JSONObject route(String destination, JSONObject payload) {
        return o("destination", destination, "type", 0, "payload", payload);
    }

    /** A whole reply; the server sends it as it is. */
    static final class Env extends JSONObject {
        Env() {
            super(true);
        }
    }

    static Env ok(Object result) {
        return page(result, -1, 0);
    }

    static Env page(Object result, int nextPage, int total) {
        Env e = new Env();
        e.put("opStatus", o("code", 0, "errMsg", ""));
        e.put("result", result);
        e.put("next_page", nextPage);
        e.put("total_count", total);
        return e;
    }

    static Env error(int code, String errMsg, String toast) {
        Env e = new Env();
        e.put("opStatus", o("code", code, "errMsg", errMsg == null ? "" : errMsg));
        e.put("next_page", -1);
        e.put("total_count", 0);
        e.put("toast", toast == null ? "" : toast);
        return e;
    }

    /** A failed call: answered as an envelope with this code (the client's ApiException and its kin). */
    static final class ApiErr extends Exception {
        final int code;
        final String toast;

        ApiErr(int code, String errMsg, String toast) {
            super(errMsg);
            this.code = code;
            this.toast = toast;
        }
    }
}
