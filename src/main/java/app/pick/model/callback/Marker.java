package app.pick.model.callback;

/**
 * 类型标记
 * <p>
 * 强类型标记
 */
public interface Marker {
}
