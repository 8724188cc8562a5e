/*
 * Stand-in for the small "me.corentin.android.tools" helper library (not on Maven Central), written from the
 * file manager's calls: an AsyncTask-like task. onBeforeTask runs on the caller's thread, doBackground on a
 * thread of its own, onProgress and onAfterTask on the main thread.
 */
package me.corentin.android.tools;

import android.os.Handler;
import android.os.Looper;

public abstract class TaskCorentin<P, R, G> {

    private final Handler main = new Handler(Looper.getMainLooper());

    protected void onBeforeTask() {
    }

    protected abstract R doBackground(P... params);

    protected void onProgress(G progress) {
    }

    protected void onAfterTask(R result) {
    }

    protected void publishProgress(final G progress) {
        main.post(new Runnable() {
            public void run() {
                onProgress(progress);
            }
        });
    }

    @SafeVarargs
    public final void execute(final P... params) {
        onBeforeTask();
        new Thread(new Runnable() {
            public void run() {
                final R result = doBackground(params);
                main.post(new Runnable() {
                    public void run() {
                        onAfterTask(result);
                    }
                });
            }
        }, "TaskCorentin").start();
    }
}
