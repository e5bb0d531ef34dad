package com.melmevel.threading;

/**
 * A task with the priority that ThreadPoolManager's queue orders by.
 */
public class RunnableWithPriority implements Runnable {
    private final Runnable runnable;
    private final int priority;

    public RunnableWithPriority(Runnable runnable, int priority) {
        this.runnable = runnable;
        this.priority = priority;
    }

    public int getPriority() {
        return priority;
    }

    @Override
    public void run() {
        runnable.run();
    }
}
