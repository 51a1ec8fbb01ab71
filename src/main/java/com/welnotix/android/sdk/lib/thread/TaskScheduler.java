package com.welnotix.android.sdk.lib.thread;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs work on a shared pool of background threads, with an optional step afterwards on the main
 * thread.
 */
public final class TaskScheduler {

    private static final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        private final AtomicInteger count = new AtomicInteger();

        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "TaskScheduler-" + count.incrementAndGet());
            thread.setPriority(Thread.NORM_PRIORITY - 1);
            return thread;
        }
    });

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private TaskScheduler() {
    }

    /**
     * A background step with an argument and a result, followed by a main-thread step that gets
     * the result.
     */
    public abstract static class Task {

        private final Object arg;

        public Task(Object arg) {
            this.arg = arg;
        }

        protected abstract Object doInBackground(Object arg);

        protected void onPostExecute(Object result) {
        }
    }

    public static void execute(Runnable runnable) {
        executor.execute(runnable);
    }

    /**
     * Runs background on a pool thread, then afterOnMain on the main thread.
     */
    public static void execute(final Runnable background, final Runnable afterOnMain) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                background.run();
                if (afterOnMain != null) {
                    mainHandler.post(afterOnMain);
                }
            }
        });
    }

    public static void execute(final Task task) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Object result = task.doInBackground(task.arg);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        task.onPostExecute(result);
                    }
                });
            }
        });
    }
}
