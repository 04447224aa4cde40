/*
 * Hooks for drag start, drag finish and item clearing.
 */
package app.ui.callback.touch;

public interface DragCallback {
    void onDragStarted();

    void onDragFinished();

    void onItemClear();
}
