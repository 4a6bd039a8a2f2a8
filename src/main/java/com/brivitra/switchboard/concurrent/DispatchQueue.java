/*
 * Runs work in order on one thread. The factory gives the main (UI) queue and background queues.
 */
package com.brivitra.switchboard.concurrent;

public interface DispatchQueue {
    void dispatch(Runnable work);

    interface Factory {
        DispatchQueue getMainQueue();

        DispatchQueue createQueue(String name);
    }
}
