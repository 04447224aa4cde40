// Stand-in for network.callback.RequestListener (Aliyun little-video demo network module, served by no registry): the result callback of a request.
package network.callback;

public interface RequestListener<T> {
    void onResult(boolean success, String message, T response);
}
