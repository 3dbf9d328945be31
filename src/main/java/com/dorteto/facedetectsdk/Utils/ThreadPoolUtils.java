/*
 * Runs submitted tasks on one shared, static thread pool.
 */
package com.dorteto.facedetectsdk.Utils;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolUtils {

    /**
     * The pool has five core threads, and the unbounded queue holds any extra tasks, so a sixth
     * thread is not started.
     */
    private static Executor executor = new ThreadPoolExecutor(5, 10, 5000,
            TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());

    public static void executeTask(Runnable task) {
        executor.execute(task);
    }

}
