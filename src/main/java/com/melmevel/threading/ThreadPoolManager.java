/*
 * Runs tasks on one shared fixed-size pool whose waiting tasks are ordered by an integer priority,
 * higher first. Each start method wraps the task with its priority before handing it to the
 * executor, and the comparator reads that priority back when the queue orders waiting tasks. The
 * single instance is built in a static initializer, so every static method may use mInstance
 * without a null check.
 */
package com.melmevel.threading;

import android.util.Log;

import java.util.Comparator;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolManager {

    private static ThreadPoolManager mInstance;
    private final BlockingQueue<Runnable> mWorkingQueue;
    private final ThreadPoolExecutor mThreadPoolExecutor;
    private static final int QUEUE_INIT_CAPACITY = 20;
    /**
     * Overwritten with the processor count when the instance is built, so the value 4 is not what
     * the pool uses.
     */
    private static int CORE_POOL_SIZE = 4;
    private static final int KEEP_ALIVE_TIME = 1;
    private static final TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;

    public static final int PRIORITY_LOW = 1;
    public static final int PRIORITY_NORMAL = 2;
    public static final int PRIORITY_HIGH = 3;
    public static final int PRIORITY_VERY_HIGH = 25;
    public static final int PRIORITY_FUCKING_HIGH = PRIORITY_VERY_HIGH +5;

    static {
        if (mInstance == null) {
            ThreadPoolManager.mInstance = new ThreadPoolManager();
        }
    }

    public static ThreadPoolManager getInstance() {
        return mInstance;
    }

    private ThreadPoolManager() {

        // Core and maximum size are both the processor count, so on an 8-core device the pool
        // holds at most 8 threads.
        CORE_POOL_SIZE = Runtime.getRuntime().availableProcessors();

        // The queue is unbounded, so the pool never grows past the core size and execute does not
        // reject for lack of room; 20 is only the starting capacity.
        mWorkingQueue = new PriorityBlockingQueue<Runnable>(QUEUE_INIT_CAPACITY, new PriorityComparator());

        // Priority only orders tasks waiting in the queue: while fewer than the core count of
        // threads exist, execute starts a new thread for the task directly.
        mThreadPoolExecutor = new ThreadPoolExecutor(CORE_POOL_SIZE, //core thread count
                CORE_POOL_SIZE, // max thread count
                KEEP_ALIVE_TIME,
                KEEP_ALIVE_TIME_UNIT,
                mWorkingQueue);

    }

    public static void startApiRequestTask(Runnable r) {
        RunnableWithPriority rp = new RunnableWithPriority(r, PRIORITY_FUCKING_HIGH);
        mInstance.mThreadPoolExecutor.execute(rp);
    }

    public static void startTask(Runnable r) {
        RunnableWithPriority rp = new RunnableWithPriority(r, PRIORITY_NORMAL);
        mInstance.mThreadPoolExecutor.execute(rp);
    }

    public static void startTask(Runnable r, int priority) {
        RunnableWithPriority rp = new RunnableWithPriority(r, priority);
        mInstance.mThreadPoolExecutor.execute(rp);
    }

    public static Future<?> submitTask(Runnable r, int priority) {
        // The FutureTask is what gets wrapped, so the returned Future tracks completion, and
        // cancelling it before it starts makes its run do nothing.
        FutureTask<Object> future = new FutureTask<Object>(r, null);
        RunnableWithPriority rp = new RunnableWithPriority(future, priority);
        mInstance.mThreadPoolExecutor.execute(rp);
        return future;
    }

    public static boolean removeTask(Runnable r) {
        return mInstance.mThreadPoolExecutor.remove(r);
    }

    public static void clearQueue(){
        Log.d("ThreadPoolManager","Clearing queue, queue items="+mInstance.mThreadPoolExecutor.getQueue().size());
        mInstance.mThreadPoolExecutor.getQueue().clear();
        Log.d("ThreadPoolManager","Cleared queue, queue items="+mInstance.mThreadPoolExecutor.getQueue().size());
    }

    // Orders tasks so that higher priorities run first
    private class PriorityComparator implements Comparator<Runnable> {
        public int compare(Runnable r0, Runnable r1) {
            int result = -1;
            try {
                int p0 = ((RunnableWithPriority) r0).getPriority();
                int p1 = ((RunnableWithPriority) r1).getPriority();
                // Reversed order: for priorities 3 and 25 this returns 1, so the priority-25 task
                // is taken first.
                if (p0 < p1) {
                    result = 1;
                } else if (p0 > p1) {
                    result = -1;
                } else {
                    result = 0;
                }
            } catch (Exception e) {

            }
            return result;
        }

    }
}
