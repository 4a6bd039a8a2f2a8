/*
 * The app's dispatch queues: the main queue posts to the main looper, each created queue runs its
 * work in order on its own background thread.
 */
package com.brivitra.android;

import android.os.Handler;
import android.os.Looper;

import com.brivitra.switchboard.concurrent.DispatchQueue;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Gives out a single factory object: its main queue is shared by all callers, while createQueue
 * builds a new queue each time it is called.
 */
public final class DispatchQueues {
    /**
     * One instance serves the whole process. Each dispatch makes a fresh Handler on the main
     * looper and posts to it. The work therefore runs later on the main thread, in the order it
     * was posted, and never runs inline, even when dispatch is called from the main thread.
     */
    private static final DispatchQueue MAIN_QUEUE = new DispatchQueue() {
        @Override
        public void dispatch(Runnable work) {
            new Handler(Looper.getMainLooper()).post(work);
        }
    };

    private static final DispatchQueue.Factory FACTORY = new DispatchQueue.Factory() {
        @Override
        public DispatchQueue getMainQueue() {
            // Every call returns the same MAIN_QUEUE object, so all main-queue work goes through
            // one posting path.
            return MAIN_QUEUE;
        }

        @Override
        public DispatchQueue createQueue(final String name) {
            // Each call gets its own single-thread executor. Work on one queue runs one item at a
            // time, in submission order. Two queues run alongside each other even if they share a
            // name.
            final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable work) {
                    final Thread thread = new Thread(work, name);
                    // As a daemon, the queue's thread does not keep the JVM running once the other
                    // threads have finished.
                    thread.setDaemon(true);
                    return thread;
                }
            });
            return new DispatchQueue() {
                @Override
                public void dispatch(Runnable work) {
                    executor.execute(work);
                }
            };
        }
    };

    private DispatchQueues() {
    }

    public static DispatchQueue.Factory getFactory() {
        return FACTORY;
    }
}
