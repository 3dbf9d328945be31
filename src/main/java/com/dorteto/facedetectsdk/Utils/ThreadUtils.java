package com.dorteto.facedetectsdk.Utils;

public class ThreadUtils {

    /**
     * true if the thread is not null and not interrupted
     */
    public static boolean isThreadRunning(Thread thread) {
        // Only reads the interrupt flag. A thread that has ended without being interrupted still
        // counts as running.
        return null != thread && !thread.isInterrupted();
    }
}
