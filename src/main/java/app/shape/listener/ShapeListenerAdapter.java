/*
 * Implements every ShapeListener callback as an empty method, so a subclass overrides only the
 * ones it needs. Being abstract, the class itself cannot be instantiated.
 */
package app.shape.listener;

public abstract class ShapeListenerAdapter implements ShapeListener {
    @Override
    public void onStart() {
    }

    @Override
    public void onProgress(float time) {
    }

    @Override
    public void onDurationChanged(long duration) {
    }

    @Override
    public void onEnd() {
    }

    @Override
    public void onSeek(long time) {
    }

    @Override
    public void onCancel() {
    }
}
