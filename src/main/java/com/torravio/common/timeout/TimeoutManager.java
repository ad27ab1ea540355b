/*
 * Runs one reflective method call on a new daemon thread and waits a limited number of seconds for
 * it. On time-out it interrupts the worker and throws a TorravioException with the code and
 * message given at construction. Otherwise it returns the call's result or rethrows the call's own
 * failure.
 */
package com.torravio.common.timeout;

import com.torravio.common.exception.TorravioException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/** Runs a call on a worker thread and gives up after the limit (seconds) with the caller's error code. */
public class TimeoutManager {

    private final int timeout;
    private final String errCode;
    private final String errMsg;

    public TimeoutManager(int timeout, String errCode, String errMsg) {
        this.timeout = timeout;
        this.errCode = errCode;
        this.errMsg = errMsg;
    }

    public Object invoke(final Object target, final Method m, final Object[] args) throws Exception {
        FutureTask<Object> task = new FutureTask<Object>(new Callable<Object>() {
            public Object call() throws Exception {
                return m.invoke(target, args);
            }
        });
        Thread worker = new Thread(task, "TimeoutManager-" + m.getName());
        // As a daemon, a call still hanging after the time-out does not keep the JVM running.
        worker.setDaemon(true);
        worker.start();
        try {
            // A limit of zero or less times out at once unless the call has already finished.
            return task.get(timeout, TimeUnit.SECONDS);
        } catch (TimeoutException e) {
            // cancel(true) only interrupts the worker; a call that ignores interrupts keeps
            // running in the background.
            task.cancel(true);
            throw new TorravioException(errCode, errMsg);
        } catch (ExecutionException e) {
            Throwable cause = e.getCause();
            // Method.invoke wraps anything the target throws in InvocationTargetException;
            // unwrapping it lets callers catch the target's own exception type.
            if (cause instanceof InvocationTargetException) {
                cause = cause.getCause();
            }
            if (cause instanceof Exception) {
                throw (Exception) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw e;
        }
    }
}
