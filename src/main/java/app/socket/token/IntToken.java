/*
 * Type created from an int through a constructor or static factory, and it keeps no state.
 */
package app.socket.token;

public final class IntToken {
    public IntToken(int value) {
    }

    public static IntToken of(int value) {
        return new IntToken(value);
    }
}
