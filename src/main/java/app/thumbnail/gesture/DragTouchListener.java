/*
 * Turns horizontal finger movement on one view into step-by-step drag callbacks. The constructor
 * attaches the listener to that view. onTouch passes each move's change in raw X to
 * DragListener.onDrag, and calls onDragEnd on release or cancel. The listener also holds an
 * elapsed value that callers can read and increase, and it can hide or show the view.
 */
package app.thumbnail.gesture;

import android.view.MotionEvent;
import android.view.View;

import androidx.core.view.MotionEventCompat;

/**
 * one touchListener one view
 */
public class DragTouchListener implements View.OnTouchListener {

    public View view;
    public float lastX;
    public DragListener listener;
    /**
     * Starts from the constructor argument and grows through addElapsed.
     */
    public long elapsed;

    public DragTouchListener(View view, long elapsed) {
        this.view = view;
        if (this.view != null) {
            view.setOnTouchListener(this);
        }
        this.elapsed = elapsed;
    }

    public void setListener(DragListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent motionEvent) {
        // Raw screen X is used, so the delta stays correct even if the drag moves the view under
        // the finger. For example, a down at 100 and a move to 130 give onDrag(30) and set lastX
        // to 130.
        switch (MotionEventCompat.getActionMasked(motionEvent)) {
            case MotionEvent.ACTION_DOWN: {
                lastX = motionEvent.getRawX();
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                if (listener != null) listener.onDragEnd();
                lastX = 0;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                float deltaX = motionEvent.getRawX() - lastX;
                lastX = motionEvent.getRawX();
                if (listener != null) listener.onDrag(deltaX);
                return true;
            }
            // Other actions, such as a second pointer going down, reset lastX so that the next
            // move does not jump.
            default: {
                lastX = motionEvent.getRawX();
                break;
            }
        }
        // Every event is consumed, so the view's own touch handling never receives it.
        return true;
    }

    public void hide() {
        if (view != null) {
            view.setVisibility(View.INVISIBLE);
        }
    }

    public void show() {
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    public long getElapsed() {
        return elapsed;
    }

    public void addElapsed(long elapsed) {
        this.elapsed += elapsed;
    }

    public View getView() {
        return view;
    }

    public static interface DragListener {
        void onDragEnd();
        void onDrag(float deltaX);
    }
}
