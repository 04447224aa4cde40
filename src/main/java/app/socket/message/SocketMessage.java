/*
 * Gson model of a socket message: a command name, a JSON payload left unparsed, and a string
 * content.
 */
package app.socket.message;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

public final class SocketMessage {
    @SerializedName("cmd")
    public String command;
    @SerializedName("c")
    public JsonElement data;
    @SerializedName("b")
    public String content;
}
