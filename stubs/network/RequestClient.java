// Stand-in for network.RequestClient (Aliyun little-video demo network module, served by no registry): the demo's guest sign-in server is not reachable, so every request answers failure.
package network;

import network.callback.RequestListener;
import network.model.response.LoginResponse2;

public final class RequestClient {
    private static final RequestClient instance = new RequestClient();

    public static RequestClient getInstance() {
        return instance;
    }

    public void request(RequestListener<LoginResponse2> listener) {
        listener.onResult(false, "guest sign-in is not available", null);
    }
}
