/*
 * Holds one public, mutable text string, readable directly or through a final getter.
 */
package app.data;

public final class TextValue {

    public String text;

    public final String getText() {
        return text;
    }
}
