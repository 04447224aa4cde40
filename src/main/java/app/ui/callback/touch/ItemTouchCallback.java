package app.ui.callback.touch;

/**
 * Touch events for list items, reported by adapter position.
 */
public interface ItemTouchCallback {
    /**
     * item 位置发生改变
     *
     * @param fromPosition 拖动View 的position
     * @param targetPosition 目标位置 的position
     */
    boolean onItemMove(final int fromPosition, final int targetPosition);

    /**
     * item 被选中 可以设置选中样式
     *
     * @param position 选中的View 的position
     */
    void onItemSelected(final int position);
}
