package app.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * Runs work handed over from other threads on the main thread, where views may be touched.
 */
public final class BackgroundTaskRunner implements Executor {

    private static BackgroundTaskRunner instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private BackgroundTaskRunner() {
    }

    public static synchronized BackgroundTaskRunner getInstance() {
        if (instance == null) {
            instance = new BackgroundTaskRunner();
        }
        return instance;
    }

    @Override
    public void execute(Runnable task) {
        mainHandler.post(task);
    }
}
