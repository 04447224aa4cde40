/*
 * Wraps a value with selected and downloaded flags; equality and hash depend only on the wrapped
 * value, so items with equal values match whatever their flags.
 */
package music.download;

public class SelectableItem<T> {
    public boolean selected = false;
    public boolean downloaded = false;

    public T value;

    public SelectableItem(T value, boolean selected) {
        this.value = value;
        this.selected = selected;
    }

    public T getValue() {
        return value;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }

    @Override public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o == null || SelectableItem.class != o.getClass()) {
            return false;
        } else {
            SelectableItem item = (SelectableItem) o;
            if (value != null) {
                return value.equals(item.value);
            } else {
                // Reached only when this and o differ, so two null-valued items are unequal even
                // though both hash to 0.
                return super.equals(o);
            }
        }
    }

    @Override public int hashCode() {
        return value != null ? value.hashCode() : 0;
    }


}
