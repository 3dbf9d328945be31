/*
 * A Thread base class whose interrupt() also raises a stop flag that subclass loops poll.
 */
package com.edu.attend.task;

public class BaseTask extends Thread {
    /**
     * 任务停止标志
     */
    protected transient boolean stop = false;

    @Override
    public void interrupt() {
        stop = true;
        super.interrupt();
    }
}
