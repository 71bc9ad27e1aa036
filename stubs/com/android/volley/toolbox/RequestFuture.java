// Stand-in for the vendor's private Volley fork: a Future that a request answers through its listeners.
package com.android.volley.toolbox;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Volley's RequestFuture is bound to a request through setRequest, and without one its cancel
 * returns false and isCancelled stays false. This stub has no request, so cancel before an answer
 * marks it done and cancelled and wakes any waiting get.
 */
public class RequestFuture<T> implements Future<T>, Response.Listener<T>, Response.ErrorListener {

    private boolean done;
    private boolean cancelled;
    private T result;
    private VolleyError error;

    public static <E> RequestFuture<E> newFuture() {
        return new RequestFuture<>();
    }

    @Override
    public synchronized void onResponse(T response) {
        if (!done) {
            result = response;
            done = true;
            notifyAll();
        }
    }

    @Override
    public synchronized void onErrorResponse(VolleyError volleyError) {
        if (!done) {
            error = volleyError;
            done = true;
            notifyAll();
        }
    }

    @Override
    public synchronized boolean cancel(boolean mayInterruptIfRunning) {
        if (done) {
            return false;
        }
        cancelled = true;
        done = true;
        notifyAll();
        return true;
    }

    @Override
    public synchronized boolean isCancelled() {
        return cancelled;
    }

    @Override
    public synchronized boolean isDone() {
        return done;
    }

    @Override
    public synchronized T get() throws InterruptedException, ExecutionException {
        while (!done) {
            wait();
        }
        return answer();
    }

    @Override
    public synchronized T get(long timeout, TimeUnit unit)
            throws InterruptedException, ExecutionException, TimeoutException {
        long deadline = System.nanoTime() + unit.toNanos(timeout);
        while (!done) {
            long left = deadline - System.nanoTime();
            if (left <= 0) {
                throw new TimeoutException("no answer in " + timeout + " " + unit);
            }
            TimeUnit.NANOSECONDS.timedWait(this, left);
        }
        return answer();
    }

    private T answer() throws ExecutionException {
        if (cancelled) {
            throw new CancellationException();
        }
        if (error != null) {
            throw new ExecutionException(error);
        }
        return result;
    }
}
