/*
 * Wraps a value with selected and enabled flags. Equality and hash depend only on the value, so
 * the flags never change lookups in collections.
 */
package app.resource.loader;

public class Holder<T> {
    public T value;
    public boolean selected = false;
    public boolean enabled = false;

    public Holder(T value, boolean selected) {
        this.value = value;
        this.selected = selected;
    }

    public T getValue() {
        return value;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Requires an exact class match, so a subclass instance never equals a Holder. A null
        // value falls back to identity comparison.
        if (obj != null && Holder.class == obj.getClass()) {
            Holder<T> another = (Holder<T>) obj;
            if (value != null) {
                return value.equals(another.value);
            } else {
                return super.equals(obj);
            }
        }
        return false;
    }

    @java.lang.Override
    public int hashCode() {
        return value != null ? value.hashCode() : 0;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
