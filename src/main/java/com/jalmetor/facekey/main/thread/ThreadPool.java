/*
 * Shares one process-wide cached thread pool; every getCachedThreadPool caller gets the same
 * executor and reuses its idle threads.
 */
package com.jalmetor.facekey.main.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPool {
    private static final ExecutorService cachedThreadPool = Executors.newCachedThreadPool();

    public static ExecutorService getCachedThreadPool() {
        return cachedThreadPool;
    }
}
