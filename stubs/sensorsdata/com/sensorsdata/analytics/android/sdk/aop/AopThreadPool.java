// Stand-in for the Sensors Analytics SDK's com.sensorsdata.analytics.android.sdk.aop.AopThreadPool:
// one background thread on which the aspects beside it in the tree do their tracking work.
package com.sensorsdata.analytics.android.sdk.aop;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class AopThreadPool {
    private static AopThreadPool instance;

    private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "sensors-aop");
            thread.setDaemon(true);
            return thread;
        }
    });

    private AopThreadPool() {
    }

    public static synchronized AopThreadPool getInstance() {
        if (instance == null) {
            instance = new AopThreadPool();
        }
        return instance;
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
