/*
 * Runs background work on one shared pool of 15 threads, either directly through execute or one
 * task at a time through queueTask. queueTask feeds a FIFO queue that a single consumer drains,
 * and that consumer occupies one pool thread. The first queueTask call starts the consumer, and
 * later calls only enqueue. The manager is a lazily created singleton, so every caller shares the
 * same pool and queue.
 */
package com.cybenia.common.util.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 线程管理
 *
 */
public class ThreadManager {
    /**
     * Created on the first getInstance call and kept for the life of the class.
     */
    private static ThreadManager instance;
    private ExecutorService mThreadPool;
    private TaskQueue taskQueue;

    private ThreadManager() {
        // Direct tasks and the queue consumer share these threads, so once the consumer starts, 14
        // remain for execute calls.
        mThreadPool = Executors.newFixedThreadPool(15);
        taskQueue = new TaskQueue();
    }

    /**
     * Synchronized on the class, so two threads making the first call at the same time still
     * create only one manager.
     */
    public synchronized static ThreadManager getInstance() {
        if (instance == null) {
            instance = new ThreadManager();
        }
        return instance;
    }

    public void destroy(){
        // shutdownNow interrupts the queue consumer, which otherwise waits in take() for ever.
        mThreadPool.shutdownNow();
    }

    /**
     * 添加任务
     *
     * @param runnable
     */
    public void execute(Runnable runnable) {
        // A null task is dropped without error.
        if (runnable == null) {
            return;
        }
        mThreadPool.execute(runnable);
    }

    /**
     * 添加到队列执行
     *
     * @param runnable
     */
    public void queueTask(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        taskQueue.add(runnable);
    }

    public void execute(FutureTask<?> futureTask) {
        if (futureTask == null) {
            return;
        }
        // The pool wraps the task again, but the result or exception lands in the caller's
        // futureTask, so callers read it with futureTask.get().
        mThreadPool.submit(futureTask);
    }

    /**
     * 任务队列，循环单线程消费任务
     */
    private class TaskQueue {
        private LinkedBlockingQueue<Runnable> queue;
        /**
         * Guarded by add's lock and never set back to false.
         */
        private boolean consumerStarted;

        TaskQueue() {
            queue = new LinkedBlockingQueue<>();
        }

        /**
         * Synchronized so two concurrent first adds cannot both start a consumer; queued tasks
         * then run in insertion order, never two at once.
         */
        public synchronized void add(Runnable r) {
            queue.add(r);

            if (!consumerStarted) {
                consumerStarted = true;
                //启动唯一的消费线程，循环处理队列中的任务
                mThreadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            for (; ; ) {
                                // Blocks while the queue is empty; an interrupt ends the consumer
                                // loop. A task that throws does not end it.
                                Runnable r = queue.take();
                                try {
                                    r.run();
                                } catch (RuntimeException e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (InterruptedException e) {
                        }
                    }
                });
            }
        }
    }
}
