package com.branoro.iot.sdk.common;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Holds the SDK's shared worker pool: getKey() hands it to Request2.submit, and execute() runs
 * finders on it.
 */
public class CryptoKeys {
    private static final CryptoKeys INSTANCE = new CryptoKeys();

    private final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "Sdk_Worker_Thread");
            thread.setDaemon(true);
            return thread;
        }
    });

    public static CryptoKeys getInstance() {
        return INSTANCE;
    }

    public static ExecutorService getKey() {
        return INSTANCE.executor;
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
