/*
 * Immutable holder of one string, readable as a field or through a getter.
 */
package app.text.model;

public final class TextHolder {
    public final String text;

    public TextHolder(String str) {
        this.text = str;
    }

    public final String getText() {
        return this.text;
    }
}
