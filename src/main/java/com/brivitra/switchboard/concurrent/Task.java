/*
 * The outcome of asynchronous work: completes once, with a result or a ResourceError. Callbacks
 * added with whenDone run once it completes (at once if it already has), on the completing thread.
 * continueWith maps a result into a further task; an error passes through unmapped, and a mapper
 * that throws fails the further task.
 */
package com.brivitra.switchboard.concurrent;

import com.brivitra.switchboard.resources.ResourceError;
import com.brivitra.switchboard.support.Function;

import java.util.ArrayList;
import java.util.List;

public final class Task<T> {
    public interface Callback<T> {
        void done(T result, ResourceError error);
    }

    /**
     * Callbacks wait here only until the task completes; complete then empties the list, and
     * whenDone never adds to it afterwards.
     */
    private final List<Callback<T>> callbacks = new ArrayList<>();
    private boolean done;
    private T result;
    private ResourceError error;

    public static <T> Task<T> forResult(T result) {
        final Task<T> task = new Task<>();
        task.setResult(result);
        return task;
    }

    public static <T> Task<T> forError(ResourceError error) {
        final Task<T> task = new Task<>();
        task.setError(error);
        return task;
    }

    public void setResult(T result) {
        complete(result, null);
    }

    /**
     * Passing a null error completes the task like setResult(null); callers can tell failure from
     * success only by checking the error against null.
     */
    public void setError(ResourceError error) {
        complete(null, error);
    }

    /**
     * The lock only marks the task done and takes a copy of the callbacks; they run after the lock
     * is released, so other threads calling whenDone or getResult do not wait on them. A second
     * completion throws IllegalStateException.
     */
    private void complete(T result, ResourceError error) {
        final List<Callback<T>> toRun;
        synchronized (this) {
            if (done) {
                throw new IllegalStateException("The task has already completed");
            }
            done = true;
            this.result = result;
            this.error = error;
            toRun = new ArrayList<>(callbacks);
            callbacks.clear();
        }
        for (Callback<T> callback : toRun) {
            callback.done(result, error);
        }
    }

    public void whenDone(Callback<T> callback) {
        synchronized (this) {
            if (!done) {
                callbacks.add(callback);
                return;
            }
        }
        // A late callback runs at once, on the thread that called whenDone rather than the one
        // that completed the task.
        callback.done(result, error);
    }

    public synchronized boolean isDone() {
        return done;
    }

    /**
     * Before completion this returns null, the same as a task completed with a null result, so
     * check isDone first.
     */
    public synchronized T getResult() {
        return result;
    }

    public synchronized ResourceError getError() {
        return error;
    }

    /**
     * For example, mapping a task that holds "42" with Integer::parseInt gives 42. Mapping "x"
     * throws NumberFormatException, so the new task fails with a ResourceError that is not
     * retryable. Only RuntimeExceptions are caught.
     */
    public <R> Task<R> continueWith(final Function<? super T, ? extends R> mapper) {
        final Task<R> next = new Task<>();
        whenDone(new Callback<T>() {
            @Override
            public void done(T result, ResourceError error) {
                if (error != null) {
                    next.setError(error);
                    return;
                }
                final R mapped;
                try {
                    mapped = mapper.apply(result);
                }
                catch (RuntimeException e) {
                    next.setError(new ResourceError(e, false));
                    return;
                }
                // setResult stays outside the try, so an exception thrown by one of next's
                // callbacks is not mistaken for a mapper failure.
                next.setResult(mapped);
            }
        });
        return next;
    }
}
