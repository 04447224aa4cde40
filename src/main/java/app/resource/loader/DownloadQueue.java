/*
 * Runs resource downloads one after another and reports one combined progress value. enqueue
 * stores the caller's listener by resource id and hands a wrapping listener to
 * DownloadDatabase.createTask. The wrapper scales each task's progress into a shared 0-to-100
 * range through progressBase and taskCount, and starts the next queued task when one finishes.
 * enqueue never starts a task, so startNext must be called once to begin; after that each finish
 * pulls the next one.
 */
package app.resource.loader;

import android.util.SparseArray;

import com.liulishuo.filedownloader.BaseDownloadTask;

import app.video.download.DownloadDatabase;
import app.video.download.DownloadListener;

import java.util.LinkedList;

public class DownloadQueue {

    public LinkedList<BaseDownloadTask> tasks;
    public SparseArray<DownloadListener> listeners;

    public int completed = 0;
    /**
     * Progress already earned by finished tasks; onFinish copies completed into it before the next
     * task starts.
     */
    public int progressBase = 0;
    /**
     * Set to the queue size on each enqueue that leaves tasks queued, so every task gets an equal
     * share. With three tasks, each adds at most 100 / 3 = 33 in integer division, so the run ends
     * at 99.
     */
    public int taskCount = 1;

    public DownloadQueue() {
        tasks = new LinkedList<BaseDownloadTask>();
        listeners = new SparseArray<DownloadListener>();
    }

    public void enqueue(final int resId, final DownloadListener listener) {
        listeners.put(resId, listener);
        DownloadDatabase db = DownloadDatabase.getInstance();
        BaseDownloadTask task = db.createTask(resId, new DownloadListener() {
            @Override
            public void onStart(int resId, long beginOffset, long total, int progress) {
                // The resId passed to the callback shadows the enqueue argument, so the lookup
                // uses the id of the task that reported.
                super.onStart(resId, beginOffset, total, progress);
                if (listeners.get(resId) != null) {
                    listeners.get(resId).onStart(resId, beginOffset, total, progress);
                }
            }

            @Override
            public void onProgress(int resId, long soFarBytes, long totalBytes, long speedBytes, int totalProgress) {
                super.onProgress(resId, soFarBytes, totalBytes, speedBytes, totalProgress);
                completed = progressBase + totalProgress / taskCount;
                if (listeners.get(resId) != null) {
                    listeners.get(resId).onProgress(resId, soFarBytes, totalBytes, speedBytes, completed);
                }
            }

            @Override
            public void onFinish(int resId, String path) {
                progressBase = completed;
                super.onFinish(resId, path);
                // The caller's onFinish is forwarded only when no task is left to start, that is,
                // for the last task.
                if (!startNext() && listeners.get(resId) != null) {
                    listeners.get(resId).onFinish(resId, path);
                }

            }

            @Override
            public void onError(BaseDownloadTask task, Throwable e) {
                super.onError(task, e);
                // The callback receives no id, so this uses the resId given to enqueue. No next
                // task is started after an error.
                if (listeners.get(resId) != null) {
                    listeners.get(resId).onError(task, e);
                }
            }
        });
        // A null task is not queued, and taskCount keeps its previous value if the queue is empty.
        if (task != null) {
            tasks.add(task);
        }
        if (tasks.size() > 0) {
            taskCount = tasks.size();
        }
    }

    /**
     * Removes the head task and starts it. A false result means the queue was empty.
     */
    public boolean startNext() {
        if (!tasks.isEmpty()) {
            tasks.poll().start();
            return true;
        }
        return false;
    }
}
