/*
 * Immutable holder of one int, built directly or through the static factory.
 */
package app.remote.config;

public final class IntValue {
    public final int value;

    public IntValue(int value) {
        this.value = value;
    }

    public static IntValue of(int value) {
        return new IntValue(value);
    }
}
